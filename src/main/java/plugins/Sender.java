/*
 * Broadcasts a fixed heartbeat packet to the multicast group until the plugin clears continueRun
 * or interrupts the thread. init must succeed before start, and TCPConfirmer must already be bound
 * by then. The port is read once here, so a port of 0 would be sent on every beat.
 */
package plugins;

import Services.NetworkToJavaConverter;

import java.net.DatagramPacket;
import java.net.MulticastSocket;

/**
 * Sends this back end's heartbeat to the multicast group on both ports every
 * HEART_BEAT_INTERVAL. The heartbeat is message.length() bytes; its first int (big-endian) is
 * the port of this back end's TCPConfirmer, which the Receivers of the other back ends store.
 */
public class Sender extends Thread
{
    private MulticastSocket multicastsocket = null;
    private byte[] dataBuffer;

    public boolean init() {
        try {
            multicastsocket = new MulticastSocket();
            // Only the first four bytes are set. The rest of the buffer stays zero.
            dataBuffer = new byte[NetworkCapabilityPlugin.message.length()];
            NetworkToJavaConverter.intToByteArray(TCPConfirmer.getServerSocketPort(), dataBuffer);
            return true;
        } catch(Exception e) {
            System.out.println("NetworkCapabilityPlugin Sender: failed to initialize");
            return false;
        }
    }

    @Override
    public void run() {

        Thread.currentThread().setName("Sender");
        // continueRun is checked once per beat, so after it is cleared the thread can still sleep
        // up to one HEART_BEAT_INTERVAL before it stops.
        while (NetworkCapabilityPlugin.continueRun) {
            try {
                // Both sends share one try block, so if the first send fails, the second port
                // misses that beat.
                multicastsocket.send(new DatagramPacket(dataBuffer, dataBuffer.length,
                        NetworkCapabilityPlugin.inetAddr, NetworkCapabilityPlugin.MULTICAST_PORT));
                multicastsocket.send(new DatagramPacket(dataBuffer, dataBuffer.length,
                        NetworkCapabilityPlugin.inetAddr, NetworkCapabilityPlugin.MULTICAST_PORT_3071));
            } catch(Exception e) {
                // A heartbeat that cannot be sent now is sent again on the next beat.
            }
            try {
                Thread.sleep(NetworkCapabilityPlugin.HEART_BEAT_INTERVAL);
            } catch (InterruptedException ie) {
                // An interrupt from the plugin's shutdown ends the heartbeats.
                break;
            }
        }
        // The socket is closed only on this thread, after the loop ends, whichever way it ended.
        multicastsocket.close();
        multicastsocket = null;
    }
}
