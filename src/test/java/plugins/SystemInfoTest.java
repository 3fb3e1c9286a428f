/*
 * Tests SystemInfo's command 1, which reports the OS, a logical-drive health summary taken from
 * the storage plugins (1,3) and (1,2), the system type and the language. load writes a properties
 * file of drive states for each plugin, names it in a system property and loads the plugins ahead
 * of SystemInfo. Shutdowns after each test and each health call make every case load afresh.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.*;

import Framework.Network.NetworkManager;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginManager;
import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemInfoTest {

	@TempDir
	Path dir;

	@AfterEach
	void unload() {
		PluginManager.shutdownAll();
	}

	/** Loads SystemInfo and the storage stand-ins with the given controllers' drive states, "3,1;0" (null: not loaded). */
	void load(String irStates, String mrStates) throws Exception {
		// Example "3,1;0" gives controllers=2, controller.0.ldStates=3,1 and
		// controller.1.ldStates=0. A null state still writes controllers=0 and sets the property,
		// but that plugin is not loaded.
		for (String[] lib : new String[][] { { "StoreLibIR", irStates }, { "StoreLib", mrStates } }) {
			Path file = dir.resolve(lib[0] + ".properties");
			String[] controllers = lib[1] == null ? new String[0] : lib[1].split(";");
			String settings = "controllers=" + controllers.length;
			for (int i = 0; i < controllers.length; i++)
				settings += "\ncontroller." + i + ".ldStates=" + controllers[i];
			Files.writeString(file, settings);
			System.setProperty(lib[0] + ".settings", file.toString());
			if (lib[1] != null)
				PluginManager.loadPlugin(lib[0], 0, null);
		}
		PluginManager.loadPlugin("SystemInfo", 0, null);
	}

	int[] health(String irStates, String mrStates) throws Exception {
		load(irStates, mrStates);
		PluginDataInfo data = new PluginDataInfo();
		data.setBuffer(new byte[4]);
		NetworkToJavaConverter.intToByteArray(1, data.getBuffer());
		// Calls the plugin at (0, 4) directly, with no network, and reads the reply from the
		// data's buffer.
		assertTrue(PluginManager.getPluginInterface(0, 4).processCommand(data));
		PluginManager.shutdownAll();
		return totals(data.getBuffer());
	}

	/** The health part of a reply: total, optimal, offline, critical. */
	static int[] totals(byte[] reply) {
		int[] totals = new int[4];
		for (int i = 0; i < 4; i++)
			totals[i] = NetworkToJavaConverter.byteArrayToInt(reply, 194 + 4 * i);
		return totals;
	}

	@Test
	void command1ThroughTheBackEnd() throws Exception {
		NetworkManager networkManager = new NetworkManager(0);
		networkManager.start();
		load(null, "3,3,3,1;3,3,0");
		try (Socket socket = new Socket("127.0.0.1", NetworkManager.getPort())) {
			NetworkDataPacket packet = new NetworkDataPacket(new byte[] { 0, 0, 0, 1 });
			assertTrue(NetworkManager.sendRequest(socket, 0, 4, packet));
			byte[] reply = packet.getDataBuffer();
			// The reply puts the OS name at 2 (128 bytes), the version at 130 and the architecture
			// at 162 (32 bytes each). The health ints follow at 194, the system type byte at 210
			// and the language code at 211.
			assertEquals(250, reply.length);
			assertEquals(System.getProperty("os.name"), new String(reply, 2, 128).trim());
			assertEquals(System.getProperty("os.version"), new String(reply, 130, 32).trim());
			assertEquals(System.getProperty("os.arch"), new String(reply, 162, 32).trim());
			// The counts come from (1,2). Controller 0 has three optimal drives and one partially
			// degraded drive. Controller 1 has two optimal drives and one offline drive. That
			// gives 7 total, 5 optimal, 1 offline and 1 critical.
			assertArrayEquals(new int[] { 7, 5, 1, 1 }, totals(reply));
			assertEquals(Integer.parseInt(System.getenv("BACKEND_SYSTEM_TYPE")), reply[210]);
			assertEquals(Locale.getDefault().getLanguage().substring(0, 2), new String(reply, 211, 2));

			// Command 2 gets no successful reply, so sendRequest returns false.
			assertFalse(NetworkManager.sendRequest(socket, 0, 4, new NetworkDataPacket(new byte[] { 0, 0, 0, 2 })));
		} finally {
			networkManager.close();
		}
	}

	@Test
	void healthRules() throws Exception {
		// (1,3) with a critical or an offline drive is used
		assertArrayEquals(new int[] { 2, 1, 0, 1 }, health("3,2", "3,3,0"));
		// With "3,2" the (1,3) controller alone gives 2 total, 1 optimal and the degraded drive as
		// critical, whereas (1,2)'s "3,3,0" would give 3, 2, 1, 0. With "0,3" the offline drive
		// counts as offline.
		assertArrayEquals(new int[] { 2, 1, 1, 0 }, health("0,3", "3,3,0"));
		// (1,3) all healthy, or absent, falls back to (1,2)
		assertArrayEquals(new int[] { 7, 5, 1, 1 }, health("3,3", "3,3,3,1;3,3,0"));
		assertArrayEquals(new int[] { 7, 5, 1, 1 }, health(null, "3,3,3,1;3,3,0"));
		// both absent leave the health zero
		assertArrayEquals(new int[4], health(null, null));
	}
}
