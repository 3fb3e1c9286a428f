/*
 * Only the one argument-type byte is read, and it is kept as a signed byte, so a value above 127
 * comes back negative.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * The detail of one controller event. Layout, SIZE bytes:
 *   0  argument type, byte: what the event's argument names (a drive, an enclosure, ...)
 */
public class MR_EVT_DETAIL {

	public static final int ARG_TYPE_OFFSET = 0;
	public static final int SIZE = 1;

	private final byte argType;

	public MR_EVT_DETAIL(byte[] b, int index) {
		argType = b[index + ARG_TYPE_OFFSET];
	}

	public byte getargType() {
		return argType;
	}
}
