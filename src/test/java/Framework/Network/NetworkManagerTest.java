/*
 * Runs one SystemInfo plugin behind a NetworkManager and checks two requests on a single client
 * socket.
 */
package Framework.Network;

import static org.junit.jupiter.api.Assertions.*;

import Framework.PluginManagers.PluginManager;
import Services.NetworkDataPacket;

import java.net.Socket;

import org.junit.jupiter.api.Test;

class NetworkManagerTest {

	@Test
	void unknownPluginGetsAProtocolErrorAndTheConnectionStays() throws Exception {
		NetworkManager networkManager = new NetworkManager(0);
		networkManager.start();
		PluginManager.loadPlugin("SystemInfo", NetworkManager.getPort(), networkManager);
		try (Socket socket = new Socket("127.0.0.1", NetworkManager.getPort())) {
			// A minor number the plugin does not serve must fail with a protocol error rather than
			// hang or drop the socket.
			assertThrows(VivaldiFrameworkProtocolErrorException.class,
					() -> NetworkManager.sendRequest(socket, 0, 9, new NetworkDataPacket(new byte[] { 0, 0, 0, 1 })));
			NetworkDataPacket packet = new NetworkDataPacket(new byte[] { 0, 0, 0, 1 });
			// This second request reuses the same socket, so its success shows that the connection
			// survived the error. The 250-byte reply replaced the 4-byte request buffer.
			assertTrue(NetworkManager.sendRequest(socket, 0, 4, packet));
			assertEquals(250, packet.getDataBuffer().length);
		} finally {
			PluginManager.shutdownAll();
			networkManager.close();
		}
	}
}
