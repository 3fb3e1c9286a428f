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
 *
 * Commands (command type, command):
 *   0, 5  system health: SL_SYSTEM_HEALTH_T at the result offset; an optimal drive counts as
 *         optimal, an offline one as offline, a (partially) degraded one as critical
 */
package plugins;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import RalviNex.LibraryAPI.StoreLib.SL_CTRL_HEALTH_T;
import RalviNex.LibraryAPI.StoreLib.SL_SYSTEM_HEALTH_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;

import Services.CommonConstants;
import Services.NetworkToJavaConverter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public abstract class StoreLibStandIn implements PluginInterface, CommonConstants {

	public static final int UNKNOWN_COMMAND = 1;
	public static final int LD_STATE_OFFLINE = 0;
	public static final int LD_STATE_OPTIMAL = 3;

	private final PluginInfo pluginInfo = new PluginInfo();
	private final int minorGroup;
	private final String settingsProperty;
	protected final Properties settings = new Properties();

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
