/*
 * Offers static helpers that pack and unpack big-endian ints and shorts at an offset, plus
 * unsigned widening.
 */
package Services;

/**
 * Converts between Java values and the bytes that go over the network and through the plugins.
 * Every multi-byte value is big-endian (network byte order): the most significant byte first.
 */
public class NetworkToJavaConverter {

	public static int byteArrayToInt(byte[] b) {
		return byteArrayToInt(b, 0);
	}

	public static int byteArrayToInt(byte[] b, int offset) {
		// Masking stops sign extension: {0x01, 0x02, 0x03, 0x04} gives 0x01020304, and 0xFF in the
		// top byte gives a negative int.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	public static short byteArrayToShort(byte[] b, int offset) {
		// {0xFF, 0xFE} gives 0xFFFE, which the cast turns into -2.
		return (short) (((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff));
	}

	public static void intToByteArray(int value, byte[] b) {
		intToByteArray(value, b, 0);
	}

	public static void intToByteArray(int value, byte[] b, int offset) {
		// The casts keep only the low 8 bits of each shifted value, so the top byte goes first.
		b[offset] = (byte) (value >>> 24);
		b[offset + 1] = (byte) (value >>> 16);
		b[offset + 2] = (byte) (value >>> 8);
		b[offset + 3] = (byte) value;
	}

	public static void shortTobyteArray(short value, byte[] b, int offset) {
		b[offset] = (byte) (value >>> 8);
		b[offset + 1] = (byte) value;
	}

	public static int unsignedCharToInt(char ch) {
		return ch & 0xffff;
	}

	public static long unsignedIntToLong(int value) {
		// The long mask keeps all 32 bits positive: -1 becomes 4294967295.
		return value & 0xffffffffL;
	}
}
