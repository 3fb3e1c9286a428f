/*
 * Decodes the flags int at the given index once, in the constructor, keeping each bit as its own
 * 1-or-0 field. The zero initializers are always overwritten.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.KernelConstants;
import Services.NetworkToJavaConverter;

/**
 * The RAID levels a controller supports beyond the basic ones, one int of flags: bit 0 RAID 6,
 * bit 1 RAID 1E (RLQ0). Each getter gives 1 or 0.
 */
public class RaidLevels_MR_CTRL_INFO {

	public static final int RAID_LEVEL_6_BIT = 0;
	public static final int RAID_LEVEL_1E_RLQ0_BIT = 1;

	private int raidLevel_6 = 0;
	private int raidLevel_1E_RLQ0 = 0;

	public RaidLevels_MR_CTRL_INFO(byte[] b, int index) {
		// A flags int of 3 sets both fields to 1. A flags int of 2 gives raidLevel_6 0 and
		// raidLevel_1E_RLQ0 1. Higher bits are ignored.
		int raidLevels = NetworkToJavaConverter.byteArrayToInt(b, index);
		raidLevel_6 = KernelConstants.getBitValue(raidLevels, RAID_LEVEL_6_BIT);
		raidLevel_1E_RLQ0 = KernelConstants.getBitValue(raidLevels, RAID_LEVEL_1E_RLQ0_BIT);
	}

	public int getraidLevel_6() {
		return raidLevel_6;
	}

	public int getRaidLevel_1E_RLQ0() {
		return raidLevel_1E_RLQ0;
	}
}
