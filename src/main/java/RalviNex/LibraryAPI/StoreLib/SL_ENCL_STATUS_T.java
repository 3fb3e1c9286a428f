/*
 * Decodes the six one-byte element counts of an enclosure status reply into ints. The constructor
 * reads them from a reply buffer at an offset the caller gives, such as
 * SimpleCommandPacket.RESULT_OFFSET for a buffer from SASAdapter.sendCommand. The setters let a
 * holder replace single counts afterwards.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * An enclosure's status, the answer to command 8/1 with the enclosure's device id as a short at
 * target offset 0: how many of each element the enclosure reports now. Layout, SIZE bytes:
 *   0  alarm count, byte
 *   1  fan count, byte
 *   2  power supply count, byte
 *   3  SIM count, byte
 *   4  slot count, byte
 *   5  temperature sensor count, byte
 */
public class SL_ENCL_STATUS_T {

	/**
	 * These two bytes go at STORELIB_BUFFER_OFFSET and the byte after it in a SimpleCommandPacket,
	 * and they select this reply.
	 */
	public static final byte CMD_TYPE = 8;
	public static final byte CMD = 1;

	public static final int ALARM_COUNT_OFFSET = 0;
	public static final int FAN_COUNT_OFFSET = 1;
	public static final int PS_COUNT_OFFSET = 2;
	public static final int SIM_COUNT_OFFSET = 3;
	public static final int SLOT_COUNT_OFFSET = 4;
	public static final int TS_COUNT_OFFSET = 5;
	/**
	 * SIZE is the dataSize to ask for. It is one past the highest offset, so the reply carries
	 * every count.
	 */
	public static final int SIZE = 6;

	private int alarmCount;
	private int fanCount;
	private int psCount;
	private int simCount;
	private int slotCount;
	private int tsCount;

	/**
	 * enclInfo, the enclosure's list entry, is not needed to read this layout.
	 */
	public SL_ENCL_STATUS_T(byte[] b, int index, MR_ENCL_INFO enclInfo) {
		// Masking with 0xff reads each byte as unsigned, so a count runs from 0 to 255: a byte
		// 0xC8 gives 200, not -56. The buffer must hold index + SIZE bytes, or the constructor
		// throws ArrayIndexOutOfBoundsException.
		alarmCount = b[index + ALARM_COUNT_OFFSET] & 0xff;
		fanCount = b[index + FAN_COUNT_OFFSET] & 0xff;
		psCount = b[index + PS_COUNT_OFFSET] & 0xff;
		simCount = b[index + SIM_COUNT_OFFSET] & 0xff;
		slotCount = b[index + SLOT_COUNT_OFFSET] & 0xff;
		tsCount = b[index + TS_COUNT_OFFSET] & 0xff;
	}

	public int getalarmCount() {
		return alarmCount;
	}

	public void setalarmCount(int alarmCount) {
		this.alarmCount = alarmCount;
	}

	public int getfanCount() {
		return fanCount;
	}

	public void setfanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public int getpsCount() {
		return psCount;
	}

	public void setpsCount(int psCount) {
		this.psCount = psCount;
	}

	public int getsimCount() {
		return simCount;
	}

	public void setsimCount(int simCount) {
		this.simCount = simCount;
	}

	public int getslotCount() {
		return slotCount;
	}

	public void setslotCount(int slotCount) {
		this.slotCount = slotCount;
	}

	public int gettsCount() {
		return tsCount;
	}

	public void settsCount(int tsCount) {
		this.tsCount = tsCount;
	}
}
