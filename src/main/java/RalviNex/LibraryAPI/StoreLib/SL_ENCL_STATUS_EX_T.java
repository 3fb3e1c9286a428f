/*
 * Reads only the leading size. The element status bytes after it stay in the caller's buffer, so
 * getSize is all this object offers.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * An enclosure's extended status, the answer to command 8/5 with the enclosure's device id as a
 * short at target offset 0. Layout (big-endian):
 *   0  size, int: the number of element status bytes that follow (0 when there are none)
 *   4  one status byte per element (0 is OK), alarms, fans, power supplies, SIMs, slots and
 *      temperature sensors in that order
 */
public class SL_ENCL_STATUS_EX_T {

	public static final byte CMD_TYPE = 8;
	public static final byte CMD = 5;

	public static final int SIZE_OFFSET = 0;
	public static final int ELEMENTS_OFFSET = 4;

	private final int size;

	public SL_ENCL_STATUS_EX_T(byte[] b, int index) {
		// With one status byte per element, an enclosure with 1 alarm, 2 fans, 2 power supplies, 1
		// SIM, 12 slots and 1 sensor reports 19.
		size = NetworkToJavaConverter.byteArrayToInt(b, index + SIZE_OFFSET);
	}

	public int getSize() {
		return size;
	}
}
