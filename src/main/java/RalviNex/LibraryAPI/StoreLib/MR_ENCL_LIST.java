/*
 * Builds one MR_ENCL_INFO per entry when constructed, and finds an entry by device id on request.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The controller's enclosures, the answer to command CMD_TYPE/CMD. Layout, SIZE bytes:
 *   0  count, int (at most MAX_ENCLOSURES)
 *   4  count entries of MR_ENCL_INFO.SIZE bytes each
 */
public class MR_ENCL_LIST {

	public static final byte CMD_TYPE = 8;
	public static final byte CMD = 0;

	public static final int COUNT_OFFSET = 0;
	public static final int ENCLOSURES_OFFSET = 4;
	public static final int MAX_ENCLOSURES = 32;
	/**
	 * 4 + 32 * 8 = 260 bytes, the largest reply this layout allows.
	 */
	public static final int SIZE = ENCLOSURES_OFFSET + MAX_ENCLOSURES * MR_ENCL_INFO.SIZE;

	private final MR_ENCL_INFO[] enclosures;

	public MR_ENCL_LIST(byte[] b, int index) {
		// The array length is the count read first. A count of 2 decodes entries at index + 4 and
		// index + 12, and 0 gives an empty list whose lookups return null.
		enclosures = new MR_ENCL_INFO[NetworkToJavaConverter.byteArrayToInt(b, index + COUNT_OFFSET)];
		for (int i = 0; i < enclosures.length; i++) {
			enclosures[i] = new MR_ENCL_INFO(b, index + ENCLOSURES_OFFSET + i * MR_ENCL_INFO.SIZE);
		}
	}

	/**
	 * The entry of the enclosure with that device id, or null when the list has none.
	 */
	public MR_ENCL_INFO getEnclosure(short deviceId) {
		for (MR_ENCL_INFO enclosure : enclosures) {
			if (enclosure.getdeviceId() == deviceId) {
				return enclosure;
			}
		}
		return null;
	}
}
