/*
 * Runs a TCP accept loop on an ephemeral port so that peers can probe liveness. It also offers the
 * static probe that peers use against that port. The port is published through a static field,
 * which Sender reads, and stopRun closes the socket to end the loop.
 */
package plugins;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves a TCP port that the other back ends connect to when this back end's heartbeats have
 * gone silent: a connection that is accepted (and closed at once) tells them it is still alive.
 */
public class TCPConfirmer extends Thread
{
    /**
     * The timeout is in milliseconds, as Socket.connect takes it.
     */
    private static final int CONNECT_TIMEOUT = 2000;

    private static ServerSocket serverSocket = null;
    /**
     * The field is volatile because Sender reads the port on another thread.
     */
    private static volatile int serverSocketPort = 0;

    @Override
    public void run() {

        Thread.currentThread().setName("TCPConfirmer");
        ServerSocket socket;
        try {
            // Port 0 asks the system for a free port, and the next lines publish it.
            socket = new ServerSocket(0);
        } catch(Exception e) {
            System.out.println("NetworkCapabilityPlugin TCPConfirmer: failed to initialize");
            return;
        }
        serverSocket = socket;
        serverSocketPort = socket.getLocalPort();
        // When stopRun closes the socket, the blocked accept throws, isClosed becomes true, and
        // the loop ends. Other accept failures keep the loop running.
        while (!socket.isClosed()) {
            try {
                socket.accept().close();
            } catch(Exception e) {
            }
        }
    }

    /**
     * The port being served, 0 until it is bound (and again after stopRun).
     */
    public static int getServerSocketPort() {
        return serverSocketPort;
    }

    public static void stopRun() {
        // The port is cleared before the close, so readers stop advertising it at once.
        serverSocketPort = 0;
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch(Exception e) {
        }
        serverSocket = null;
    }

    /**
     * True when no TCP connection to the peer's TCPConfirmer can be made within CONNECT_TIMEOUT.
     */
    public static boolean isRemoteFrameworkReallyDead(InetAddress address, int port) {
        // Try-with-resources closes the probe socket on both paths. A refusal, a timeout or an
        // unresolvable address all count as dead.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            return false;
        } catch(Exception e) {
            return true;
        }
    }
}
