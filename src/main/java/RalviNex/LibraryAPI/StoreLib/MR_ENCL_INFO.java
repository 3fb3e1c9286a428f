/*
 * Decodes one 8-byte enclosure entry at a given index, reading a short id and six single-byte
 * counts, all in the constructor. MR_ENCL_LIST builds one per entry, at index 4 plus eight times
 * its position.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One enclosure of the controller's enclosure list (MR_ENCL_LIST). Layout, SIZE bytes:
 *   0  device id, short
 *   2  alarm count, byte
 *   3  fan count, byte
 *   4  power supply count, byte
 *   5  SIM count, byte
 *   6  slot count, byte
 *   7  temperature sensor count, byte
 */
public class MR_ENCL_INFO {

	public static final int DEVICE_ID_OFFSET = 0;
	public static final int ALARM_COUNT_OFFSET = 2;
	public static final int FAN_COUNT_OFFSET = 3;
	public static final int PS_COUNT_OFFSET = 4;
	public static final int SIM_COUNT_OFFSET = 5;
	public static final int SLOT_COUNT_OFFSET = 6;
	public static final int TEMP_SENSOR_COUNT_OFFSET = 7;
	public static final int SIZE = 8;

	private final short deviceId;
	private final int alarmCount;
	private final int fanCount;
	private final int psCount;
	private final int simCount;
	private final int slotCount;
	private final int tempSensorCount;

	public MR_ENCL_INFO(byte[] b, int index) {
		// The id stays a signed short, since MR_ENCL_LIST.getEnclosure compares it against a
		// short.
		deviceId = NetworkToJavaConverter.byteArrayToShort(b, index + DEVICE_ID_OFFSET);
		// Masking with 0xff reads each count unsigned, so a byte 0xC8 gives 200 rather than -56,
		// and counts run from 0 to 255.
		alarmCount = b[index + ALARM_COUNT_OFFSET] & 0xff;
		fanCount = b[index + FAN_COUNT_OFFSET] & 0xff;
		psCount = b[index + PS_COUNT_OFFSET] & 0xff;
		simCount = b[index + SIM_COUNT_OFFSET] & 0xff;
		slotCount = b[index + SLOT_COUNT_OFFSET] & 0xff;
		tempSensorCount = b[index + TEMP_SENSOR_COUNT_OFFSET] & 0xff;
	}

	public short getdeviceId() {
		return deviceId;
	}

	public int getalarmCount() {
		return alarmCount;
	}

	public int getfanCount() {
		return fanCount;
	}

	public int getpsCount() {
		return psCount;
	}

	public int getSIMCount() {
		return simCount;
	}

	public int getslotCount() {
		return slotCount;
	}

	public int gettempSensorCount() {
		return tempSensorCount;
	}
}
