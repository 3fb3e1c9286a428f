/*
 * Decodes the controller record at a given index of a reply buffer. It reads the two ints directly
 * and hands the status and RAID-level ints to their own decoders. Everything is read once, when
 * the object is built; the getters only return those values.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A controller's information, the answer to command CMD_TYPE/CMD. Layout (big-endian), SIZE bytes:
 *   0  OEM id, int (2561 is OEM_DELL)
 *   4  adapter type, int
 *   8  adapter status, int (AdapterStatus_MR_CTRL_INFO)
 *   12 RAID levels, int (RaidLevels_MR_CTRL_INFO)
 */
public class MR_CTRL_INFO {

	public static final byte CMD_TYPE = 1;
	public static final byte CMD = 0;

	public static final int OEM_ID_OFFSET = 0;
	public static final int ADAPTER_TYPE_OFFSET = 4;
	public static final int ADAPTER_STATUS_OFFSET = 8;
	public static final int RAID_LEVELS_OFFSET = 12;
	/**
	 * Four 4-byte fields, so a caller must supply at least index + 16 bytes; a record at index 4
	 * needs a 20-byte buffer.
	 */
	public static final int SIZE = 16;

	private final int oemId;
	private final int adapterType;
	private final AdapterStatus_MR_CTRL_INFO adapterStatus;
	private final RaidLevels_MR_CTRL_INFO raidLevels;

	public MR_CTRL_INFO(byte[] b, int index) {
		oemId = NetworkToJavaConverter.byteArrayToInt(b, index + OEM_ID_OFFSET);
		adapterType = NetworkToJavaConverter.byteArrayToInt(b, index + ADAPTER_TYPE_OFFSET);
		adapterStatus = new AdapterStatus_MR_CTRL_INFO(b, index + ADAPTER_STATUS_OFFSET);
		raidLevels = new RaidLevels_MR_CTRL_INFO(b, index + RAID_LEVELS_OFFSET);
	}

	public int getoemId() {
		return oemId;
	}

	public int getadapterType() {
		return adapterType;
	}

	public AdapterStatus_MR_CTRL_INFO getadapterStatus_MR_CTRL_INFO() {
		return adapterStatus;
	}

	public RaidLevels_MR_CTRL_INFO getraidLevels_MR_CTRL_INFO() {
		return raidLevels;
	}
}
