/*
 * Adds a state reading to a physical device, taken from the info that was loaded last.
 */
package RalviNex.SASPhysical;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.SASAdapter.SASAdapter;

/**
 * A physical drive: a physical device with a firmware state.
 */
public class SASPhysicalDrive extends SASPhysicalDevice {

	public SASPhysicalDrive(short id, short seqNum, SASAdapter sasAdapter,
			MR_PD_ADDRESS pdAddress) throws VKNotRespondingException,
			VKOperationFailedException {
		super(id, seqNum, sasAdapter, pdAddress);
	}

	/**
	 * The firmware state of the last loaded MR_PD_INFO (0x01 bad, 0x18 online, ...).
	 */
	public short getState() {
		// The value is only as fresh as the last construction or refresh, because reading it sends
		// no command.
		return pdInfo.getfwState();
	}
}
