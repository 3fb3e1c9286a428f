/*
 * STAND-IN. The storage plugins (major 1) and the RAID controllers behind them are a device layer
 * that is not rebuilt here: this class simulates the controllers from a plain settings file (a
 * java.util.Properties file whose path is the system property the subclass names) and answers
 * the SimpleCommandPacket commands from that state. Status 0 is success; a command it does not
 * know gets status UNKNOWN_COMMAND.
 *
 * Settings:
 *   controllers=N                       controllers 0 .. N-1
 *   controller.<i>.ldStates=3,3,0,1     one state per logical drive: 0 offline,
 *                                       1 partially degraded, 2 degraded, 3 optimal
 *   controller.<i>.oemId=0              OEM id (2561 is OEM_DELL)
 *   controller.<i>.adapterType=1        adapter type
 *   controller.<i>.adapterStatus=0x0    adapter status flags: bit 0 PD firmware download, 1 lock
 *                                       key assigned, 2 lock key failed, 3 lock key not backed
 *                                       up, 4 BIOS not detected, 5 cache pinned
 *   controller.<i>.raidLevel6=1         1 when the controller supports RAID 6
 *   controller.<i>.raid1E=1             1 when it supports RAID 1E (RLQ0)
 *   controller.<i>.pds=0,1,8            device ids of its physical devices (enclosures too); per
 *                                       device <d>, each key optional:
 *   controller.<i>.pd.<d>.state=24      firmware state (0x01 bad, 0x18 = 24 online), default 0
 *   controller.<i>.pd.<d>.foreign=1     1 when the drive is foreign, default 0
 *   controller.<i>.pd.<d>.enclDeviceId=8  its enclosure's device id, default 65535 (none)
 *   controller.<i>.pd.<d>.scsiDevType=13  default 0 (a disk); 13 an enclosure, 31 an enclosure
 *                                       known only from the enclosure list
 *   controller.<i>.pd.<d>.operations=0x3  allowed-operations mask (SASPhysicalDriveOperationsAllowed)
 *   controller.<i>.pd.<d>.seqNum=0      sequence number, default 0
 *   controller.<i>.enclosures=8         device ids of its enclosures (each also in pds); per
 *                                       enclosure <d>:
 *   controller.<i>.encl.<d>.alarmCount, .fanCount, .psCount, .simCount, .slotCount,
 *   .tempSensorCount                    element counts, default 0
 *   controller.<i>.encl.<d>.status=0    the status commands 8/1 and 8/5 answer, default 0
 *   An enclosure count or status may be a sequence "4/3": the n-th status query (8/1) of that
 *   enclosure answers the n-th value, and the last value stays, so an enclosure can change while
 *   the back end runs (fanCount=4/3: a fan is gone after the first look). The enclosure list
 *   always shows the first values.
 *
 * Commands (command type, command), each for the controller id in the packet; an unknown
 * controller, drive or enclosure gets status NO_SUCH_DEVICE:
 *   0, 5  system health: SL_SYSTEM_HEALTH_T at the result offset; an optimal drive counts as
 *         optimal, an offline one as offline, a (partially) degraded one as critical
 *   1, 0  controller info: MR_CTRL_INFO
 *   2, 0  physical device info (device id short at target offset 0): MR_PD_INFO
 *   3, 0  logical drive info (target id short at target offset 0; index in ldStates): MR_LD_INFO
 *   8, 0  enclosure list: MR_ENCL_LIST
 *   8, 1  enclosure status (device id short at target offset 0): SL_ENCL_STATUS_T
 *   8, 5  extended enclosure status, for the latest 8/1 answer: SL_ENCL_STATUS_EX_T, one 0 (OK)
 *         byte per element
 */
package plugins;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_LD_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_PD_INFO;
import RalviNex.LibraryAPI.StoreLib.RaidLevels_MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.SL_CTRL_HEALTH_T;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_EX_T;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.LibraryAPI.StoreLib.SL_SYSTEM_HEALTH_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;

import Services.CommonConstants;
import Services.NetworkToJavaConverter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public abstract class StoreLibStandIn implements PluginInterface, CommonConstants {

	public static final int UNKNOWN_COMMAND = 1;
	public static final int NO_SUCH_DEVICE = 2;
	public static final int LD_STATE_OFFLINE = 0;
	public static final int LD_STATE_OPTIMAL = 3;

	private final PluginInfo pluginInfo = new PluginInfo();
	private final int minorGroup;
	private final String settingsProperty;
	protected final Properties settings = new Properties();
	private final HashMap<String, Integer> enclStatusQueries = new HashMap<String, Integer>();

	protected StoreLibStandIn(int minorGroup, String settingsProperty) {
		this.minorGroup = minorGroup;
		this.settingsProperty = settingsProperty;
	}

	/**
	 * False, so the plugin is left out, when the settings file is not named or cannot be read.
	 */
	public boolean init(String wwn, FrameworkInterface fw) {
		String fileName = System.getProperty(settingsProperty);
		if (fileName == null) {
			System.out.println("Storage stand-in: system property " + settingsProperty + " names no settings file");
			return false;
		}
		try (FileInputStream in = new FileInputStream(fileName)) {
			settings.load(in);
		} catch (IOException e) {
			System.out.println("Storage stand-in: " + e);
			return false;
		}
		pluginInfo.setMajorGroup(MAJOR_NUMBER_STORAGE_API);
		pluginInfo.setMinorGroup(minorGroup);
		pluginInfo.setVersion("stand-in");
		pluginInfo.setDescription("Storage stand-in (" + MAJOR_NUMBER_STORAGE_API + "," + minorGroup + ") from " + fileName);
		pluginInfo.setWWN(wwn);
		return true;
	}

	public PluginInfo getPluginInfo() {
		return pluginInfo;
	}

	public synchronized boolean processCommand(PluginDataInfo data) {
		byte[] buffer = data.getBuffer();
		int status;
		switch (((buffer[STORELIB_BUFFER_OFFSET] & 0xff) << 8) | (buffer[STORELIB_BUFFER_OFFSET + 1] & 0xff)) {
			case 0x0005:
				status = getSystemHealth(buffer);
				break;
			case (MR_CTRL_INFO.CMD_TYPE << 8) | MR_CTRL_INFO.CMD:
				status = getControllerInfo(buffer);
				break;
			case (MR_PD_INFO.CMD_TYPE << 8) | MR_PD_INFO.CMD:
				status = getPhysicalDeviceInfo(buffer);
				break;
			case (MR_LD_INFO.CMD_TYPE << 8) | MR_LD_INFO.CMD:
				status = getLogicalDriveInfo(buffer);
				break;
			case (MR_ENCL_LIST.CMD_TYPE << 8) | MR_ENCL_LIST.CMD:
				status = getEnclosureList(buffer);
				break;
			case (SL_ENCL_STATUS_T.CMD_TYPE << 8) | SL_ENCL_STATUS_T.CMD:
				status = getEnclosureStatus(buffer, true);
				break;
			case (SL_ENCL_STATUS_EX_T.CMD_TYPE << 8) | SL_ENCL_STATUS_EX_T.CMD:
				status = getEnclosureStatus(buffer, false);
				break;
			default:
				status = UNKNOWN_COMMAND;
				break;
		}
		NetworkToJavaConverter.intToByteArray(status, buffer);
		return true;
	}

	public void shutdown() {
	}

	private int getSystemHealth(byte[] buffer) {
		int controllers = getInt("controllers", 0);
		int offset = SimpleCommandPacket.RESULT_OFFSET;
		NetworkToJavaConverter.shortTobyteArray((short) controllers, buffer, offset);
		offset += SL_SYSTEM_HEALTH_T.CTRL_HEALTH_OFFSET;
		for (int ctrl = 0; ctrl < controllers; ctrl++) {
			short optimal = 0, offline = 0, critical = 0;
			for (int state : getInts("controller." + ctrl + ".ldStates")) {
				if (state == LD_STATE_OPTIMAL) {
					optimal++;
				} else if (state == LD_STATE_OFFLINE) {
					offline++;
				} else {
					critical++;
				}
			}
			NetworkToJavaConverter.shortTobyteArray(optimal, buffer, offset + SL_CTRL_HEALTH_T.LD_OPTIMAL_OFFSET);
			NetworkToJavaConverter.shortTobyteArray(offline, buffer, offset + SL_CTRL_HEALTH_T.LD_OFFLINE_OFFSET);
			NetworkToJavaConverter.shortTobyteArray(critical, buffer, offset + SL_CTRL_HEALTH_T.LD_CRITICAL_OFFSET);
			offset += SL_CTRL_HEALTH_T.SIZE;
		}
		return SL_SUCCESS;
	}

	/**
	 * The settings prefix "controller.<i>." of the packet's controller, or null when there is no
	 * such controller.
	 */
	private String controllerKey(byte[] buffer) {
		int ctrl = NetworkToJavaConverter.byteArrayToInt(buffer, SimpleCommandPacket.CTRL_ID_OFFSET);
		return ctrl >= 0 && ctrl < getInt("controllers", 0) ? "controller." + ctrl + "." : null;
	}

	/**
	 * The short at target offset 0 when it is one of the numbers of the list setting, else -1.
	 */
	private int listedTarget(byte[] buffer, String listKey) {
		int target = NetworkToJavaConverter.byteArrayToShort(buffer, SimpleCommandPacket.TARGET_OFFSET);
		for (int listed : getInts(listKey)) {
			if (listed == target) {
				return target;
			}
		}
		return -1;
	}

	private int getControllerInfo(byte[] buffer) {
		String ctrl = controllerKey(buffer);
		if (ctrl == null) {
			return NO_SUCH_DEVICE;
		}
		int offset = SimpleCommandPacket.RESULT_OFFSET;
		NetworkToJavaConverter.intToByteArray(getInt(ctrl + "oemId", 0), buffer, offset + MR_CTRL_INFO.OEM_ID_OFFSET);
		NetworkToJavaConverter.intToByteArray(getInt(ctrl + "adapterType", 0), buffer, offset + MR_CTRL_INFO.ADAPTER_TYPE_OFFSET);
		NetworkToJavaConverter.intToByteArray(getInt(ctrl + "adapterStatus", 0), buffer, offset + MR_CTRL_INFO.ADAPTER_STATUS_OFFSET);
		int raidLevels = (getInt(ctrl + "raidLevel6", 0) != 0 ? 1 << RaidLevels_MR_CTRL_INFO.RAID_LEVEL_6_BIT : 0)
				| (getInt(ctrl + "raid1E", 0) != 0 ? 1 << RaidLevels_MR_CTRL_INFO.RAID_LEVEL_1E_RLQ0_BIT : 0);
		NetworkToJavaConverter.intToByteArray(raidLevels, buffer, offset + MR_CTRL_INFO.RAID_LEVELS_OFFSET);
		return SL_SUCCESS;
	}

	private int getPhysicalDeviceInfo(byte[] buffer) {
		String ctrl = controllerKey(buffer);
		int device = ctrl == null ? -1 : listedTarget(buffer, ctrl + "pds");
		if (device < 0) {
			return NO_SUCH_DEVICE;
		}
		String pd = ctrl + "pd." + device + ".";
		int offset = SimpleCommandPacket.RESULT_OFFSET;
		NetworkToJavaConverter.shortTobyteArray((short) device, buffer, offset + MR_PD_INFO.DEVICE_ID_OFFSET);
		NetworkToJavaConverter.shortTobyteArray((short) getInt(pd + "seqNum", 0), buffer, offset + MR_PD_INFO.SEQ_NUM_OFFSET);
		buffer[offset + MR_PD_INFO.SCSI_DEV_TYPE_OFFSET] = (byte) getInt(pd + "scsiDevType", 0);
		buffer[offset + MR_PD_INFO.IS_FOREIGN_OFFSET] = (byte) getInt(pd + "foreign", 0);
		NetworkToJavaConverter.shortTobyteArray((short) getInt(pd + "enclDeviceId", 0xFFFF), buffer, offset + MR_PD_INFO.ENCL_DEVICE_ID_OFFSET);
		NetworkToJavaConverter.shortTobyteArray((short) getInt(pd + "state", 0), buffer, offset + MR_PD_INFO.FW_STATE_OFFSET);
		NetworkToJavaConverter.intToByteArray(getInt(pd + "operations", 0), buffer, offset + MR_PD_INFO.ALLOWED_OPS_OFFSET);
		return SL_SUCCESS;
	}

	private int getLogicalDriveInfo(byte[] buffer) {
		String ctrl = controllerKey(buffer);
		int[] states = ctrl == null ? new int[0] : getInts(ctrl + "ldStates");
		int target = NetworkToJavaConverter.byteArrayToShort(buffer, SimpleCommandPacket.TARGET_OFFSET);
		if (target < 0 || target >= states.length) {
			return NO_SUCH_DEVICE;
		}
		buffer[SimpleCommandPacket.RESULT_OFFSET + MR_LD_INFO.STATE_OFFSET] = (byte) states[target];
		return SL_SUCCESS;
	}

	private int getEnclosureList(byte[] buffer) {
		String ctrl = controllerKey(buffer);
		if (ctrl == null) {
			return NO_SUCH_DEVICE;
		}
		int[] enclosures = getInts(ctrl + "enclosures");
		int count = Math.min(enclosures.length, MR_ENCL_LIST.MAX_ENCLOSURES);
		NetworkToJavaConverter.intToByteArray(count, buffer, SimpleCommandPacket.RESULT_OFFSET + MR_ENCL_LIST.COUNT_OFFSET);
		for (int i = 0; i < count; i++) {
			String encl = ctrl + "encl." + enclosures[i] + ".";
			int offset = SimpleCommandPacket.RESULT_OFFSET + MR_ENCL_LIST.ENCLOSURES_OFFSET + i * MR_ENCL_INFO.SIZE;
			NetworkToJavaConverter.shortTobyteArray((short) enclosures[i], buffer, offset + MR_ENCL_INFO.DEVICE_ID_OFFSET);
			buffer[offset + MR_ENCL_INFO.ALARM_COUNT_OFFSET] = (byte) getStep(encl + "alarmCount", 0);
			buffer[offset + MR_ENCL_INFO.FAN_COUNT_OFFSET] = (byte) getStep(encl + "fanCount", 0);
			buffer[offset + MR_ENCL_INFO.PS_COUNT_OFFSET] = (byte) getStep(encl + "psCount", 0);
			buffer[offset + MR_ENCL_INFO.SIM_COUNT_OFFSET] = (byte) getStep(encl + "simCount", 0);
			buffer[offset + MR_ENCL_INFO.SLOT_COUNT_OFFSET] = (byte) getStep(encl + "slotCount", 0);
			buffer[offset + MR_ENCL_INFO.TEMP_SENSOR_COUNT_OFFSET] = (byte) getStep(encl + "tempSensorCount", 0);
		}
		return SL_SUCCESS;
	}

	/**
	 * Command 8/1 (status) answers the enclosure's next step of its settings and counts the
	 * query; 8/5 (extended status) answers the step of the latest 8/1 answer: one element byte
	 * per counted element.
	 */
	private int getEnclosureStatus(byte[] buffer, boolean statusQuery) {
		String ctrl = controllerKey(buffer);
		int device = ctrl == null ? -1 : listedTarget(buffer, ctrl + "enclosures");
		if (device < 0) {
			return NO_SUCH_DEVICE;
		}
		String encl = ctrl + "encl." + device + ".";
		int queries = enclStatusQueries.containsKey(encl) ? enclStatusQueries.get(encl) : 0;
		int step = statusQuery ? queries : Math.max(queries - 1, 0);
		if (statusQuery) {
			enclStatusQueries.put(encl, queries + 1);
		}
		int status = getStep(encl + "status", step);
		if (status != SL_SUCCESS) {
			return status;
		}
		int alarms = getStep(encl + "alarmCount", step), fans = getStep(encl + "fanCount", step),
				supplies = getStep(encl + "psCount", step), sims = getStep(encl + "simCount", step),
				slots = getStep(encl + "slotCount", step), sensors = getStep(encl + "tempSensorCount", step);
		int offset = SimpleCommandPacket.RESULT_OFFSET;
		if (statusQuery) {
			buffer[offset + SL_ENCL_STATUS_T.ALARM_COUNT_OFFSET] = (byte) alarms;
			buffer[offset + SL_ENCL_STATUS_T.FAN_COUNT_OFFSET] = (byte) fans;
			buffer[offset + SL_ENCL_STATUS_T.PS_COUNT_OFFSET] = (byte) supplies;
			buffer[offset + SL_ENCL_STATUS_T.SIM_COUNT_OFFSET] = (byte) sims;
			buffer[offset + SL_ENCL_STATUS_T.SLOT_COUNT_OFFSET] = (byte) slots;
			buffer[offset + SL_ENCL_STATUS_T.TS_COUNT_OFFSET] = (byte) sensors;
		} else {
			// the element bytes stay 0 (OK); only the size is written
			NetworkToJavaConverter.intToByteArray(alarms + fans + supplies + sims + slots + sensors, buffer,
					offset + SL_ENCL_STATUS_EX_T.SIZE_OFFSET);
		}
		return SL_SUCCESS;
	}

	/**
	 * The step-th value of a setting "a/b/c" (the last one after the end); absent is 0.
	 */
	private int getStep(String key, int step) {
		String[] values = settings.getProperty(key, "0").split("/");
		return Integer.decode(values[Math.min(step, values.length - 1)].trim());
	}

	protected int getInt(String key, int absent) {
		String value = settings.getProperty(key);
		return value == null ? absent : Integer.decode(value.trim());
	}

	/**
	 * The comma-separated numbers of a setting; none when it is absent or empty.
	 */
	protected int[] getInts(String key) {
		String value = settings.getProperty(key, "").trim();
		if (value.isEmpty()) {
			return new int[0];
		}
		String[] parts = value.split(",");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Integer.decode(parts[i].trim());
		}
		return numbers;
	}
}
