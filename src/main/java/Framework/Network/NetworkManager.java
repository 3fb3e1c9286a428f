/*
 * Serves two kinds of traffic. Each client thread reads request packets, runs the addressed
 * plugin's processCommand and writes the reply. Plugins call ProcessCommand to reach another
 * plugin, or to push a packet to a client, by WWN. Both paths share PluginManager's plugin table
 * and this object's list of live connections. The constructor binds the port, start launches the
 * accept loop and close ends it. Packet is the wire format for both this server and the static
 * client-side sendRequest.
 */
package Framework.Network;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;
import Framework.PluginManagers.PluginManager;

import Services.CommonConstants;
import Services.NetworkDataPacket;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Serves the loaded plugins to clients over TCP. Every packet, either way, is six big-endian
 * ints and then the data: type, major, minor, error, result, data length. A client sends type
 * REQUEST_TYPE_CLIENT_PASSTHROUGH with the plugin's major and minor numbers and the request
 * buffer; the reply has the same type, error 0 and result 1 or 0 for the plugin's answer, and
 * the buffer as the plugin left it. A request for a plugin that is not loaded, or of another
 * type, is answered with error FRAMEWORK_PROTOCOL_ERROR and no data. What a plugin sends to a
 * client through ProcessCommand is pushed as a packet of that request type, with the sending
 * plugin's major and minor numbers.
 */
public class NetworkManager implements FrameworkInterface, CommonConstants, Runnable {

	/**
	 * Static, so other code reads it through getPort without an instance. The constructor sets it
	 * from the bound socket, so a setting of 0 becomes the real port, such as 51234.
	 */
	private static int port = 0;

	private final ServerSocket serverSocket;
	/**
	 * Guarded by its own monitor: the accept thread adds, each client thread removes itself, and
	 * ProcessCommand and close iterate over it.
	 */
	private final ArrayList<ClientConnection> clients = new ArrayList<ClientConnection>();

	/**
	 * Binds the port (0 takes a free one) so that getPort() is known before the plugins load.
	 */
	public NetworkManager(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		NetworkManager.port = serverSocket.getLocalPort();
	}

	/**
	 * The TCP port the back end serves clients on.
	 */
	public static int getPort() {
		return port;
	}

	public void start() {
		// start returns at once. The new thread takes the caller's daemon status, so when started
		// from main it keeps the process alive after main returns.
		new Thread(this, "NetworkManager").start();
	}

	public void close() throws IOException {
		// Closing the server socket first makes the blocked accept throw, which ends run. Client
		// threads woken by their closed sockets wait for this lock before removing themselves, so
		// this loop is not disturbed.
		serverSocket.close();
		synchronized (clients) {
			for (ClientConnection client : clients) {
				client.socket.close();
			}
		}
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				// Any failed accept, including the one close causes, lands in the catch; the loop
				// stops only once the socket is closed, and otherwise accepts again.
				Socket socket = serverSocket.accept();
				ClientConnection client = new ClientConnection(socket);
				synchronized (clients) {
					clients.add(client);
				}
				client.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public boolean ProcessCommand(int requestType, PluginDataInfo data) {
		PluginInterface plugin = PluginManager.getPluginByWWN(data.getReceiverWWN());
		if (plugin != null) {
			return plugin.processCommand(data);
		}
		ClientConnection receiver = null;
		synchronized (clients) {
			for (ClientConnection client : clients) {
				if (client.wwn.equals(data.getReceiverWWN())) {
					receiver = client;
					break;
				}
			}
		}
		if (receiver == null) {
			return false;
		}
		PluginInterface sender = PluginManager.getPluginByWWN(data.getSenderWWN());
		// A sender that is not a loaded plugin, such as a client, gets a blank PluginInfo, so the
		// pushed packet carries major and minor 0.
		PluginInfo info = sender == null ? new PluginInfo() : sender.getPluginInfo();
		try {
			// Error 0 and result 1 are fixed for pushes. send is synchronized per connection, so
			// this write cannot interleave with a reply that the client's own thread is writing.
			receiver.send(new Packet(requestType, info.getMajorGroup(), info.getMinorGroup(), 0, 1, data.getBuffer()));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The client's side of a request: sends the packet's buffer to the plugin (major, minor) and
	 * puts the reply buffer in its place. Packets pushed to the client meanwhile are passed over.
	 * Returns the plugin's answer.
	 */
	public static boolean sendRequest(Socket socket, int major, int minor, NetworkDataPacket packet)
			throws IOException, VivaldiFrameworkProtocolErrorException {
		new Packet(REQUEST_TYPE_CLIENT_PASSTHROUGH, major, minor, 0, 0, packet.getDataBuffer())
				.write(socket.getOutputStream());
		Packet reply;
		do {
			reply = Packet.read(socket.getInputStream());
		} while (reply.type != REQUEST_TYPE_CLIENT_PASSTHROUGH);
		if (reply.error != 0) {
			throw new VivaldiFrameworkProtocolErrorException("protocol error " + reply.error
					+ " for plugin (" + major + "," + minor + ")");
		}
		// The reply buffer replaces the packet's, so the caller sees the length the plugin left,
		// which may differ from what was sent.
		packet.setDataBuffer(reply.data);
		return reply.result != 0;
	}

	public static class Packet {
		public final int type, major, minor, error, result;
		public final byte[] data;

		public Packet(int type, int major, int minor, int error, int result, byte[] data) {
			this.type = type;
			this.major = major;
			this.minor = minor;
			this.error = error;
			this.result = result;
			this.data = data == null ? new byte[0] : data;
		}

		public static Packet read(InputStream stream) throws IOException {
			DataInputStream in = new DataInputStream(stream);
			int type = in.readInt(), major = in.readInt(), minor = in.readInt(), error = in.readInt(),
					result = in.readInt();
			// The sixth int sizes the buffer. readFully waits for all of it and throws
			// EOFException, an IOException, if the stream ends first, which ends a client thread.
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return new Packet(type, major, minor, error, result, data);
		}

		public void write(OutputStream stream) throws IOException {
			// Buffered so the 24-byte header and the data leave in one flush; a 10-byte buffer
			// goes out as 34 bytes.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
			out.writeInt(type);
			out.writeInt(major);
			out.writeInt(minor);
			out.writeInt(error);
			out.writeInt(result);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}
	}

	/**
	 * One client; its WWN "ip:port:1" is the sender WWN of its requests.
	 */
	private class ClientConnection extends Thread {
		final Socket socket;
		final String wwn;

		ClientConnection(Socket socket) {
			this.socket = socket;
			wwn = socket.getInetAddress().getHostAddress() + WWNSeperator + socket.getPort() + WWNSeperator + 1;
			setName("Client " + wwn);
			setDaemon(true);
		}

		synchronized void send(Packet packet) throws IOException {
			packet.write(socket.getOutputStream());
		}

		public void run() {
			try {
				while (true) {
					Packet request = Packet.read(socket.getInputStream());
					PluginInterface plugin = PluginManager.getPluginInterface(request.major, request.minor);
					if (request.type != REQUEST_TYPE_CLIENT_PASSTHROUGH || plugin == null) {
						// The reply echoes the request's type and group numbers, with result 0 and
						// no data, and the connection stays open for the next request.
						send(new Packet(request.type, request.major, request.minor, FRAMEWORK_PROTOCOL_ERROR, 0, null));
						continue;
					}
					PluginDataInfo data = new PluginDataInfo();
					data.setBuffer(request.data);
					data.setSenderWWN(wwn);
					data.setReceiverWWN(plugin.getPluginInfo().getWWN());
					boolean result;
					try {
						// A RuntimeException from the plugin is printed and answered as result 0,
						// so one bad request does not drop the connection.
						result = plugin.processCommand(data);
					} catch (RuntimeException e) {
						e.printStackTrace();
						result = false;
					}
					send(new Packet(request.type, request.major, request.minor, 0, result ? 1 : 0, data.getBuffer()));
				}
			} catch (IOException e) {
				// the client has gone
			} finally {
				synchronized (clients) {
					clients.remove(this);
				}
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
}
