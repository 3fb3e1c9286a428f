/*
 * Loads PopupService, sends it two command-1 events at (0, 7) and checks the status int at the
 * start of each reply: 0 for an XML event with id, message class and params, and 1 for plain text.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.*;

import Framework.Network.NetworkManager;
import Framework.PluginManagers.PluginManager;
import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.net.Socket;

import org.junit.jupiter.api.Test;

class PopupServiceTest {

	/** Sends command 1 and the event text to the popup (0, 7); returns the reply's status. */
	int send(Socket socket, String event) throws Exception {
		// The request is the command int followed by the event bytes, with no length or
		// terminator.
		byte[] text = event.getBytes();
		byte[] buffer = new byte[4 + text.length];
		NetworkToJavaConverter.intToByteArray(1, buffer);
		System.arraycopy(text, 0, buffer, 4, text.length);
		NetworkDataPacket packet = new NetworkDataPacket(buffer);
		assertTrue(NetworkManager.sendRequest(socket, 0, 7, packet));
		return NetworkToJavaConverter.byteArrayToInt(packet.getDataBuffer());
	}

	@Test
	void statusReplies() throws Exception {
		NetworkManager network = new NetworkManager(0);
		assertNotNull(PluginManager.loadPlugin("PopupService", NetworkManager.getPort(), network));
		network.start();
		try (Socket socket = new Socket("127.0.0.1", NetworkManager.getPort())) {
			assertEquals(0, send(socket, "<event><id>PD_FAILED</id><messageClass>3</messageClass>\n"
					+ "<params><param>0</param><param>4</param></params></event>"));
			assertEquals(1, send(socket, "drive 4 failed"));
		} finally {
			// Releases the plugin and the port even when an assertion fails.
			PluginManager.shutdownAll();
			network.close();
		}
	}
}
