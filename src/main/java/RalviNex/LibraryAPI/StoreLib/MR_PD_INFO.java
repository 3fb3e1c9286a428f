/*
 * Decodes the 14-byte device record in the constructor into a reference, the SCSI type, the
 * foreign flag nested two holders deep, the enclosure id, the firmware state and the operations
 * mask. The type and enclosure id are masked so callers compare plain unsigned values.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A physical device's information, the answer to command CMD_TYPE/CMD with the device id as a
 * short at target offset 0. Layout (big-endian), SIZE bytes:
 *   0  reference: device id, short
 *   2  reference: sequence number, short
 *   4  SCSI device type, byte (0x0d an enclosure, 0x1f an enclosure known only from the list)
 *   5  foreign flag, byte (1: the drive carries another controller's configuration)
 *   6  enclosure device id, unsigned short (0xFFFF: not in an enclosure)
 *   8  firmware state, short (0x01 bad, 0x18 online, ...)
 *   10 allowed operations, int (the mask SASPhysicalDriveOperationsAllowed reads)
 */
public class MR_PD_INFO {

	public static final byte CMD_TYPE = 2;
	public static final byte CMD = 0;

	public static final int DEVICE_ID_OFFSET = 0;
	public static final int SEQ_NUM_OFFSET = 2;
	public static final int SCSI_DEV_TYPE_OFFSET = 4;
	public static final int IS_FOREIGN_OFFSET = 5;
	public static final int ENCL_DEVICE_ID_OFFSET = 6;
	public static final int FW_STATE_OFFSET = 8;
	public static final int ALLOWED_OPS_OFFSET = 10;
	/**
	 * The last field is a 4-byte int at offset 10, so the record ends at 14.
	 */
	public static final int SIZE = 14;

	private final MR_PD_REF ref;
	private final char scsiDevType;
	private final State_MR_PD_INFO1 state;
	private final int enclDeviceId;
	private final short fwState;
	private final int allowedOps;

	public MR_PD_INFO(byte[] b, int index) {
		// MR_PD_REF holds the sequence number read at offset 2.
		ref = new MR_PD_REF(NetworkToJavaConverter.byteArrayToShort(b, index + SEQ_NUM_OFFSET));
		// Masking before the cast gives a char from 0 to 255, so the enclosure type 0x0d compares
		// as 13.
		scsiDevType = (char) (b[index + SCSI_DEV_TYPE_OFFSET] & 0xff);
		// The foreign byte is read back through
		// getstate_MR_PD_INFO1().getpdType_MR_PD_INFO1().getisForeign().
		state = new State_MR_PD_INFO1(new PdType_MR_PD_INFO1(b[index + IS_FOREIGN_OFFSET]));
		// Without the mask the short would widen with its sign, giving -1 for the no-enclosure
		// marker.
		enclDeviceId = NetworkToJavaConverter.byteArrayToShort(b, index + ENCL_DEVICE_ID_OFFSET) & 0xffff;
		fwState = NetworkToJavaConverter.byteArrayToShort(b, index + FW_STATE_OFFSET);
		allowedOps = NetworkToJavaConverter.byteArrayToInt(b, index + ALLOWED_OPS_OFFSET);
	}

	public MR_PD_REF getref() {
		return ref;
	}

	public char getscsiDevType() {
		return scsiDevType;
	}

	public State_MR_PD_INFO1 getstate_MR_PD_INFO1() {
		return state;
	}

	/**
	 * The unsigned 16-bit value, so 0xFFFF is 65535.
	 */
	public int getenclDeviceId() {
		return enclDeviceId;
	}

	public short getfwState() {
		return fwState;
	}

	public int getallowedOps() {
		return allowedOps;
	}

	/**
	 * The nested holders have package-private constructors, so only code in this package builds
	 * them; other code can only read them.
	 */
	public static class MR_PD_REF {
		private final short seqNum;

		MR_PD_REF(short seqNum) {
			this.seqNum = seqNum;
		}

		public short getseqNum() {
			return seqNum;
		}
	}

	public static class State_MR_PD_INFO1 {
		private final PdType_MR_PD_INFO1 pdType;

		State_MR_PD_INFO1(PdType_MR_PD_INFO1 pdType) {
			this.pdType = pdType;
		}

		public PdType_MR_PD_INFO1 getpdType_MR_PD_INFO1() {
			return pdType;
		}
	}

	public static class PdType_MR_PD_INFO1 {
		private final byte isForeign;

		PdType_MR_PD_INFO1(byte isForeign) {
			this.isForeign = isForeign;
		}

		public byte getisForeign() {
			return isForeign;
		}
	}
}
