/*
 * Immutable wrapper for one short id; KernelExample makes these by hand, with 0 for a drive and 8
 * for an enclosure.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * Where a physical device is found on its controller: its device id, which the controller's
 * commands for the device take as a short at target offset 0.
 */
public class MR_PD_ADDRESS {

	private final short deviceId;

	public MR_PD_ADDRESS(short deviceId) {
		this.deviceId = deviceId;
	}

	public short getdeviceId() {
		return deviceId;
	}
}
