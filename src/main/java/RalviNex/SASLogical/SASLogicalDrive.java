/*
 * Tracks one logical drive's state byte. The drive loads the state at construction and on each
 * refresh through its adapter's sendCommand, addressed by target id.
 */
package RalviNex.SASLogical;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_LD_INFO;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkToJavaConverter;

/**
 * A logical drive of a controller, by target id. Its state is loaded when it is built and on
 * refresh().
 */
public class SASLogicalDrive implements ISASObject {

	private final short targetId;
	private final SASAdapter sasAdapter;
	private byte state;

	/**
	 * The constructor calls refresh, so a drive whose info cannot be read is never created.
	 */
	public SASLogicalDrive(short targetId, SASAdapter sasAdapter)
			throws VKNotRespondingException, VKOperationFailedException {
		this.targetId = targetId;
		this.sasAdapter = sasAdapter;
		refresh();
	}

	/**
	 * 0 offline, 1 partially degraded, 2 degraded, 3 optimal.
	 */
	public byte getState() {
		return state;
	}

	public ISASObject parent() {
		return sasAdapter;
	}

	public void refresh() throws VKNotRespondingException,
			VKOperationFailedException {
		// The target id goes into the first two target bytes, big-endian: target id 1 gives {0,
		// 1}.
		byte[] targetData = new byte[2];
		NetworkToJavaConverter.shortTobyteArray(targetId, targetData, 0);
		byte[] reply = sasAdapter.sendCommand(MR_LD_INFO.CMD_TYPE, MR_LD_INFO.CMD, targetData,
				MR_LD_INFO.SIZE);
		// Only the state is kept from the decoded info. If sendCommand throws, this line is not
		// reached and the previous state stays.
		state = new MR_LD_INFO(reply, SimpleCommandPacket.RESULT_OFFSET).getstate();
	}
}
