/*
 * Reads a controller count and then that many fixed-size controller health records, laid end to
 * end.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The system's health: controller count (short) at 0, then one SL_CTRL_HEALTH_T per controller
 * from CTRL_HEALTH_OFFSET.
 */
public class SL_SYSTEM_HEALTH_T {

	public static final int CTRL_HEALTH_OFFSET = 2;

	private short ctrlCount;
	private SL_CTRL_HEALTH_T[] ctrlHealth;

	public SL_SYSTEM_HEALTH_T(byte[] b, int index) {
		ctrlCount = NetworkToJavaConverter.byteArrayToShort(b, index);
		// The count is read as a signed short, so a field above 32767 comes out negative and this
		// allocation throws NegativeArraySizeException.
		ctrlHealth = new SL_CTRL_HEALTH_T[ctrlCount];
		for (int i = 0; i < ctrlCount; i++) {
			// Record i starts at index + 2 + i * SL_CTRL_HEALTH_T.SIZE, and the buffer must reach
			// past the last record.
			ctrlHealth[i] = new SL_CTRL_HEALTH_T(b, index + CTRL_HEALTH_OFFSET + i * SL_CTRL_HEALTH_T.SIZE);
		}
	}

	public short getctrlCount() {
		return ctrlCount;
	}

	public SL_CTRL_HEALTH_T[] getctrlHealth() {
		return ctrlHealth;
	}
}
