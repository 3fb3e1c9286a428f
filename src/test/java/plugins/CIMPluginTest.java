/*
 * Loads CIMPlugin once for the class and drives its commands 269, 270 and 271 over TCP, each
 * addressed to (1, 6) through NetworkManager.sendRequest, whose reply replaces the packet's data
 * buffer and starts with a status or count int. Expected CIMOMs, credentials and the UDP
 * indication port come from the environment variables CIM_CIMOMS, CIM_USER, CIM_PASSWORD and
 * CIM_INDICATION_PORT.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.*;

import Framework.Network.NetworkManager;
import Framework.PluginManagers.PluginManager;
import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CIMPluginTest {

	static NetworkManager networkManager;

	@BeforeAll
	static void load() throws Exception {
		// The tests connect to the port read back from the static NetworkManager.getPort(), not to
		// the 0 given here.
		networkManager = new NetworkManager(0);
		assertNotNull(PluginManager.loadPlugin("CIMPlugin", NetworkManager.getPort(), networkManager));
		networkManager.start();
	}

	@AfterAll
	static void unload() throws Exception {
		// Plugins are shut down while the manager they were loaded into is still open.
		PluginManager.shutdownAll();
		networkManager.close();
	}

	/** A request of the given length: command, host at 4, the texts from offset 36 on. */
	static byte[] request(int command, int length, String host, Object... texts) {
		byte[] bytes = new byte[length];
		NetworkToJavaConverter.intToByteArray(command, bytes);
		System.arraycopy(host.getBytes(), 0, bytes, 4, host.length());
		for (int i = 0; i < texts.length; i += 2)
			System.arraycopy(((String) texts[i + 1]).getBytes(), 0, bytes, (Integer) texts[i], ((String) texts[i + 1]).length());
		return bytes;
	}

	/**
	 * Returns the reply's first int, the status the plugin wrote over the request.
	 */
	static int send(Socket socket, byte[] request) throws Exception {
		NetworkDataPacket packet = new NetworkDataPacket(request);
		NetworkManager.sendRequest(socket, 1, 6, packet);
		return NetworkToJavaConverter.byteArrayToInt(packet.getDataBuffer());
	}

	static void indicate(byte[] indication) throws Exception {
		try (DatagramSocket udp = new DatagramSocket()) {
			udp.send(new DatagramPacket(indication, indication.length, InetAddress.getLoopbackAddress(),
					Integer.parseInt(System.getenv("CIM_INDICATION_PORT"))));
		}
	}

	@Test
	void command269ListsTheCIMOMs() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", NetworkManager.getPort())) {
			NetworkDataPacket packet = new NetworkDataPacket(request(269, 4, ""));
			assertTrue(NetworkManager.sendRequest(socket, 1, 6, packet));
			byte[] reply = packet.getDataBuffer();
			String[] cimoms = System.getenv("CIM_CIMOMS").split(",");
			assertEquals(2, NetworkToJavaConverter.byteArrayToInt(reply));
			assertEquals(4 + 24 * 2, reply.length);
			for (int i = 0; i < 2; i++)
				assertArrayEquals(NetworkPacket.convertWWNStringToByteArray(cimoms[i].substring(cimoms[i].indexOf("//") + 2) + ":2"),
						Arrays.copyOfRange(reply, 4 + 24 * i, 28 + 24 * i));
		}
	}

	@Test
	void command270AuthenticatesTheUser() throws Exception {
		String user = System.getenv("CIM_USER"), password = System.getenv("CIM_PASSWORD");
		try (Socket socket = new Socket("127.0.0.1", NetworkManager.getPort())) {
			assertEquals(0, send(socket, request(270, 552, "127.0.0.1", 36, user, 292, password)));
			assertNotEquals(0, send(socket, request(270, 552, "127.0.0.1", 36, user, 292, password + "x")));
			// a name with two addresses: the shorter second one is the CIMOM's
			assertEquals(0, send(socket, request(270, 552, "cimoms", 36, user, 292, password)));
		}
	}

	@Test
	void command271RegistersTheIndicationReceiver() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", NetworkManager.getPort())) {
			// a registration for a host that is no CIMOM fails, and the indication is dropped
			assertNotEquals(0, send(socket, request(271, 560, "127.0.0.2", 557, "\1")));
			indicate("dropped".getBytes());
			// The 500 ms timeout turns "nothing pushed" into a SocketTimeoutException. This check
			// has to come before the successful registration below, after which the datagram would
			// be pushed.
			socket.setSoTimeout(500);
			assertThrows(SocketTimeoutException.class, () -> NetworkManager.Packet.read(socket.getInputStream()));
			socket.setSoTimeout(5000);

			assertEquals(0, send(socket, request(271, 560, "127.0.0.1", 557, "\1")));
			byte[] indication = "indication 1".getBytes();
			indicate(indication);
			NetworkManager.Packet pushed = NetworkManager.Packet.read(socket.getInputStream());
			// The indication arrives unasked on the same socket, as a packet of type 4100 whose
			// data begins with the datagram's bytes.
			assertEquals(4100, pushed.type);
			assertArrayEquals(indication, Arrays.copyOf(pushed.data, indication.length));
		}
	}
}
