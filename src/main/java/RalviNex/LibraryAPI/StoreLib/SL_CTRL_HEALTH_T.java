/*
 * Decodes three counts at a given index and has no command constants, so the caller supplies a
 * buffer positioned at the record. The fields have no setters, so they keep what the constructor
 * read.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One controller's logical-drive health, SIZE bytes: optimal count (short) at 0, offline count
 * (short) at 2, critical count (short) at 4.
 */
public class SL_CTRL_HEALTH_T {

	public static final int SIZE = 6;
	public static final int LD_OPTIMAL_OFFSET = 0;
	public static final int LD_OFFLINE_OFFSET = 2;
	public static final int LD_CRITICAL_OFFSET = 4;

	private short ldOptimalCount;
	private short ldOfflineCount;
	private short ldCriticalCount;

	public SL_CTRL_HEALTH_T(byte[] b, int index) {
		// Counts stay signed shorts, so a value above 32767 would read as negative.
		ldOptimalCount = NetworkToJavaConverter.byteArrayToShort(b, index + LD_OPTIMAL_OFFSET);
		ldOfflineCount = NetworkToJavaConverter.byteArrayToShort(b, index + LD_OFFLINE_OFFSET);
		ldCriticalCount = NetworkToJavaConverter.byteArrayToShort(b, index + LD_CRITICAL_OFFSET);
	}

	public short getldOptimalCount() {
		return ldOptimalCount;
	}

	public short getldOfflineCount() {
		return ldOfflineCount;
	}

	public short getldCriticalCount() {
		return ldCriticalCount;
	}
}
