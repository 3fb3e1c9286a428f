/*
 * Represents one controller over its own socket. Every command for the controller, and for the
 * logical and physical objects built on it, goes through sendCommand. sendCommand wraps a
 * SimpleCommandPacket, passes it through the synchronized processCommand and checks the status int
 * of the reply. The constructor sends the first command, so a controller that cannot answer never
 * yields an adapter. fireOperation is the generic entry point, and it answers only the enclosure
 * list request.
 */
package RalviNex.SASAdapter;

import Framework.Network.NetworkManager;
import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.RalviNex;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * One RAID controller, reached through a back end's storage plugin (major 1, minor 2) over TCP.
 * Its MR_CTRL_INFO is loaded when it is built, and that sets RalviNex's OEM type. The physical
 * devices built on it are kept in the order they were built (their next() and previous()).
 */
public class SASAdapter implements ISASObject {

	/**
	 * fireOperation compares the operation code with this value. Every other code is refused.
	 */
	public static final int OPERATION_GET_ENCLOSURE_LIST = 5;

	private final Socket socket;
	private final int ctrlId;
	private final MR_CTRL_INFO ctrlInfo;
	/**
	 * This is the live list, handed out as is. SASPhysicalDevice constructors append to it, and
	 * next() and previous() search it.
	 */
	private final ArrayList<ISASObject> physicalDevices = new ArrayList<ISASObject>();

	public SASAdapter(String host, int port, int ctrlId) throws IOException,
			VKNotRespondingException, VKOperationFailedException {
		// The connection is made before the first command, so a refused connection throws
		// IOException out of the constructor.
		this.socket = new Socket(host, port);
		this.ctrlId = ctrlId;
		// The target data is empty because controller info addresses the controller only through
		// ctrlId.
		byte[] reply = sendCommand(MR_CTRL_INFO.CMD_TYPE, MR_CTRL_INFO.CMD, new byte[0], MR_CTRL_INFO.SIZE);
		ctrlInfo = new MR_CTRL_INFO(reply, SimpleCommandPacket.RESULT_OFFSET);
		// Each new adapter overwrites the global OEM type, so whichever adapter was built last
		// decides it.
		RalviNex.setOemType(ctrlInfo.getoemId());
	}

	public int getCtrlID() {
		return ctrlId;
	}

	public MR_CTRL_INFO getInformation() {
		return ctrlInfo;
	}

	public int getAdapterType() {
		return ctrlInfo.getadapterType();
	}

	public ArrayList<ISASObject> getPhysicalDevices() {
		return physicalDevices;
	}

	/**
	 * Operation 5 replaces the param with the controller's MR_ENCL_LIST; any other operation
	 * throws VKInvalidOperationException.
	 */
	public void fireOperation(OperationDetails details) throws VKInvalidOperationException,
			VKNotRespondingException, VKOperationFailedException {
		switch (details.getOperation()) {
			case OPERATION_GET_ENCLOSURE_LIST:
				// The enclosure list is decoded from the result area. The param the caller passed
				// in is discarded.
				byte[] reply = sendCommand(MR_ENCL_LIST.CMD_TYPE, MR_ENCL_LIST.CMD, new byte[0], MR_ENCL_LIST.SIZE);
				details.setParam(new MR_ENCL_LIST(reply, SimpleCommandPacket.RESULT_OFFSET));
				break;
			default:
				throw new VKInvalidOperationException("adapter operation " + details.getOperation());
		}
	}

	public void close() throws IOException {
		// Devices built on this adapter send through the same socket, so closing it also ends
		// their commands.
		socket.close();
	}

	/**
	 * Passes a command buffer to the storage plugin and puts the reply in its place.
	 */
	public synchronized void processCommand(NetworkDataPacket packet) throws IOException,
			VivaldiFrameworkProtocolErrorException {
		// Synchronization keeps one request and its reply together on the shared socket, even when
		// devices call this method from other threads. The numbers 1 and 2 are the plugin's major
		// and minor numbers.
		NetworkManager.sendRequest(socket, 1, 2, packet);
	}

	/**
	 * Sends one command for this controller and returns the reply buffer (the result starts at
	 * SimpleCommandPacket.RESULT_OFFSET). A nonzero status is thrown as VKOperationFailedException,
	 * a back end that cannot pass the command on as VKNotRespondingException.
	 */
	public byte[] sendCommand(byte cmdType, byte cmd, byte[] targetData, int dataSize)
			throws VKNotRespondingException, VKOperationFailedException {
		// The request buffer is RESULT_OFFSET + dataSize bytes, with this adapter's ctrlId filled
		// in.
		NetworkDataPacket packet = new NetworkDataPacket(new SimpleCommandPacket(cmdType, cmd,
				ctrlId, targetData, dataSize).getByteArray());
		try {
			processCommand(packet);
		} catch (IOException e) {
			// Both transport failures become VKNotRespondingException, so callers see a single
			// not-responding case.
			throw new VKNotRespondingException(e.toString());
		} catch (VivaldiFrameworkProtocolErrorException e) {
			throw new VKNotRespondingException(e.getMessage());
		}
		// The reply is taken from the packet, not from the array built above, because the reply
		// replaces the packet's buffer.
		byte[] reply = packet.getDataBuffer();
		// The status is the first four bytes, big-endian. A reply that starts 00 00 00 07 throws
		// VKOperationFailedException with status 7, and the result is never returned.
		int status = NetworkToJavaConverter.byteArrayToInt(reply);
		if (status != 0) {
			throw new VKOperationFailedException(status);
		}
		return reply;
	}
}
