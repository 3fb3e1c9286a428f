package plugins;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import Framework.Network.NetworkManager;
import Framework.PluginManagers.PluginManager;
import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.*;

/**
 * Runs only inside the network namespace that src/test/netns/bin/java makes (NETNS_TEST_ADDRESS).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class NetworkCapabilityPluginTest {
	static NetworkManager manager;
	static Socket client;

	@BeforeAll
	static void start() throws Exception {
		// Aborting here skips every test, and manager then stays null, which stop checks before
		// closing.
		assumeTrue(System.getenv("NETNS_TEST_ADDRESS") != null, "not in a test network namespace");
		manager = new NetworkManager(0);
		manager.start();
		assertNotNull(PluginManager.loadPlugin("NetworkCapabilityPlugin", NetworkManager.getPort(), manager));
		client = new Socket("127.0.0.1", NetworkManager.getPort());
	}

	@AfterAll
	static void stop() throws Exception {
		PluginManager.shutdownAll();
		if (manager != null) {
			client.close();
			manager.close();
		}
	}

	/**
	 * An expected list entry: "ip:port:0" in its 24-byte form, always with this process's port.
	 */
	static byte[] entry(String ip) {
		return NetworkPacket.convertWWNStringToByteArray(ip + ":" + NetworkManager.getPort() + ":0");
	}

	static byte[] list() throws Exception {
		byte[] command = new byte[4];
		NetworkToJavaConverter.intToByteArray(262, command);
		NetworkDataPacket packet = new NetworkDataPacket(command);
		assertTrue(NetworkManager.sendRequest(client, 0, 2, packet));
		return packet.getDataBuffer();
	}

	/**
	 * Polls every 500 ms until the ip's presence equals listed, and returns false when ms runs
	 * out. A false result for listed false therefore means the ip stayed listed the whole time.
	 */
	static boolean waitFor(String ip, boolean listed, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(500)) {
			byte[] list = list();
			boolean found = false;
			for (int i = 4; i < list.length; i += 24)
				found |= Arrays.equals(entry(ip), Arrays.copyOfRange(list, i, i + 24));
			if (found == listed)
				return true;
		}
		return false;
	}

	@Test
	void listsThisHost() throws Exception {
		assertTrue(waitFor("192.0.2.1", true, 12000));
		byte[] list = list();
		assertEquals(1, NetworkToJavaConverter.byteArrayToInt(list));
		assertArrayEquals(entry("192.0.2.1"), Arrays.copyOfRange(list, 4, list.length));
	}

	@Test
	void purgesDeadPeer() throws Exception {
		Path settings = Files.createTempFile("peer", ".properties");
		Files.writeString(settings, "port=0\nplugins=NetworkCapabilityPlugin\n");
		// A second back end in a namespace of its own on veth1; the first line on its stdin ends
		// its java, the namespace and the link stay until stdin closes.
		Process peer = new ProcessBuilder("unshare", "-n", "sh", "-c", "echo; for i in $(seq 50); do "
				+ "ip link show veth1 >/dev/null 2>&1 && break; sleep .1; done; ip addr add 192.0.2.2/24 dev veth1; "
				+ "ip link set veth1 up; ip link set lo up; ip route add 224.0.0.0/4 dev veth1; "
				+ "\"$0\" -cp \"$1\" Framework.BackEnd \"$2\" >/dev/null 2>&1 & read x; kill $!; wait; read x; "
				+ "ip link set veth1 netns $PPID", System.getProperty("java.home") + "/bin/java",
				System.getProperty("java.class.path"), settings.toString()).redirectErrorStream(true).start();
		try {
			// The script's first echo means its namespace exists, so veth1 can be moved there by
			// the shell's pid. The script waits up to 50 × 0.1 s for veth1 to appear.
			new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
			assertEquals(0, new ProcessBuilder("ip", "link", "set", "veth1", "netns", "" + peer.pid()).start().waitFor());
			assertTrue(waitFor("192.0.2.2", true, 12000), "peer listed");
			// Stopped, the peer sends no heartbeat but its TCPConfirmer port still takes connections.
			String java = "" + peer.children().findFirst().get().pid();
			new ProcessBuilder("kill", "-STOP", java).start().waitFor();
			assertFalse(waitFor("192.0.2.2", false, 20000), "silent peer that answers TCP kept");
			new ProcessBuilder("kill", "-CONT", java).start().waitFor();
			// The newline satisfies the script's first read, which kills the java, so its TCP port
			// no longer answers.
			peer.getOutputStream().write('\n');
			peer.getOutputStream().flush();
			assertTrue(waitFor("192.0.2.2", false, 25000), "dead peer purged");
		} finally {
			// Closing stdin ends the script's second read, after which the script moves veth1 back
			// into the test's namespace ($PPID).
			peer.children().forEach(ProcessHandle::destroyForcibly);
			peer.getOutputStream().close();
			peer.waitFor(10, TimeUnit.SECONDS);
			Files.delete(settings);
		}
	}
}
