/*
 * Reads the single state byte at the given index and keeps it as is, so a value outside the four
 * listed passes through unchanged for the caller to handle.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * A logical drive's information, the answer to command CMD_TYPE/CMD with the drive's target id
 * as a short at target offset 0. Layout, SIZE bytes:
 *   0  state, byte (0 offline, 1 partially degraded, 2 degraded, 3 optimal)
 */
public class MR_LD_INFO {

	public static final byte CMD_TYPE = 3;
	public static final byte CMD = 0;

	public static final int STATE_OFFSET = 0;
	public static final int SIZE = 1;

	private final byte state;

	public MR_LD_INFO(byte[] b, int index) {
		state = b[index + STATE_OFFSET];
	}

	public byte getstate() {
		return state;
	}
}
