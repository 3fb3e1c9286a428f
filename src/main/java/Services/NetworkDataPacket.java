/*
 * Holds the buffer of one request and, once the back end answers, the buffer of its reply.
 */
package Services;

/**
 * One request's data as it goes to the back end, and the reply that replaces it.
 */
public class NetworkDataPacket {

	/**
	 * The array is held as given, not copied, so the caller's array is the request until
	 * setDataBuffer replaces it.
	 */
	private byte[] dataBuffer;

	public NetworkDataPacket(byte[] dataBuffer) {
		this.dataBuffer = dataBuffer;
	}

	public byte[] getDataBuffer() {
		return dataBuffer;
	}

	public void setDataBuffer(byte[] dataBuffer) {
		this.dataBuffer = dataBuffer;
	}
}
