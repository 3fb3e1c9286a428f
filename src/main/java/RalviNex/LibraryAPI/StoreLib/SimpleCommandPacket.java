/*
 * Builds the single buffer that a storage command is sent in and that its reply comes back in.
 * Both constructors fill only the header and the target. The status and the result area stay zero
 * for the plugin to write, and the caller wraps getByteArray in a NetworkDataPacket.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.CommonConstants;
import Services.NetworkToJavaConverter;

/**
 * A command for a storage plugin (major 1) and the controller behind it. The request and the
 * reply share one buffer of RESULT_OFFSET + dataSize bytes:
 *   0  status int, written by the plugin (0 is success)
 *   4  (STORELIB_BUFFER_OFFSET) command type, byte
 *   5  command, byte
 *   8  controller id, int
 *   12 data size, int
 *   16 target data, up to 28 bytes (a device id, say)
 *   44 (RESULT_OFFSET) the result, dataSize bytes
 */
public class SimpleCommandPacket implements CommonConstants {

	public static final int CTRL_ID_OFFSET = 8;
	public static final int DATA_SIZE_OFFSET = 12;
	public static final int TARGET_OFFSET = 16;
	public static final int RESULT_OFFSET = 44;

	private final byte[] byteArray;

	public SimpleCommandPacket(byte cmdType, byte cmd, int ctrlId, int dataSize) {
		// An empty target leaves bytes 16 to 43 zero, for commands that address the controller
		// alone.
		this(cmdType, cmd, ctrlId, new byte[0], dataSize);
	}

	public SimpleCommandPacket(byte cmdType, byte cmd, int ctrlId, byte[] targetData, int dataSize) {
		// The length is the header plus the result: asking for SL_ENCL_STATUS_T.SIZE (6) gives a
		// 50-byte buffer.
		byteArray = new byte[RESULT_OFFSET + dataSize];
		byteArray[STORELIB_BUFFER_OFFSET] = cmdType;
		byteArray[STORELIB_BUFFER_OFFSET + 1] = cmd;
		NetworkToJavaConverter.intToByteArray(ctrlId, byteArray, CTRL_ID_OFFSET);
		NetworkToJavaConverter.intToByteArray(dataSize, byteArray, DATA_SIZE_OFFSET);
		// Target data is copied to offset 16 from its first byte, and any bytes after it stay
		// zero.
		System.arraycopy(targetData, 0, byteArray, TARGET_OFFSET, targetData.length);
	}

	public byte[] getByteArray() {
		return byteArray;
	}
}
