/*
 * Reads single bits out of an int status word.
 */
package Services;

public class KernelConstants {

	/**
	 * 1 when the given bit (0 is the lowest) of value is set, else 0.
	 */
	public static int getBitValue(int value, int bit) {
		// The unsigned shift also reads bit 31 of a negative value as 1. For 0x6A and bit 3, 106
		// >>> 3 is 13, and 13 & 1 is 1.
		return (value >>> bit) & 1;
	}
}
