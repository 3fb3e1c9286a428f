/*
 * Mutable carrier with no checks, and every field is null until set. setBuffer keeps the array
 * reference, so a plugin that writes into or replaces the buffer changes what NetworkManager sends
 * back.
 */
package Framework.PluginManagers;

/**
 * One request on its way to a plugin, or one message between plugins and clients.
 */
public class PluginDataInfo {

	private byte[] buffer;
	private String senderWWN;
	private String receiverWWN;

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public String getSenderWWN() {
		return senderWWN;
	}

	public void setSenderWWN(String senderWWN) {
		this.senderWWN = senderWWN;
	}

	public String getReceiverWWN() {
		return receiverWWN;
	}

	public void setReceiverWWN(String receiverWWN) {
		this.receiverWWN = receiverWWN;
	}
}
