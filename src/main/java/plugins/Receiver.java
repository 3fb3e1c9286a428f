/*
 * Runs a listener thread on a multicast group. For each datagram received, it records the sender's
 * address together with the arrival time and the leading integer of the payload. init must succeed
 * before the thread is started, because it opens the socket, joins the group and sizes the receive
 * buffer. The group address, the expected message, the run flag and the shared map all come from
 * static fields of NetworkCapabilityPlugin. Listening stops when either
 * NetworkCapabilityPlugin.continueRun or goOnListening becomes false, or when a receive error
 * other than a timeout occurs.
 */
package plugins;

import Services.NetworkToJavaConverter;

import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class Receiver extends Thread
{
    private MulticastSocket multicastsocket = null;
    private DatagramPacket datagrampacket = null;

    /**
     * Cleared from another thread to stop this receiver; volatile so the loop sees the change.
     */
    volatile boolean goOnListening = true;
    /**
     * True only while run is inside its receive loop, so other threads can tell whether this
     * listener is active.
     */
    volatile boolean nowListening = false;

    private int  port;
    private byte[] dataBuffer;
    static int receiverCount=0;

    public Receiver(int port) {
        this.port = port;
    }

    public boolean init() {
        try {
            multicastsocket = new MulticastSocket(port);
            // The timeout makes receive return at least every 10 seconds, so the loop rechecks its
            // stop flags even when no datagrams arrive.
            multicastsocket.setSoTimeout(10000); // set for 10 seconds
            multicastsocket.joinGroup(NetworkCapabilityPlugin.inetAddr);
            // The buffer is exactly as long as the expected message; longer datagrams are cut to
            // that length.
            dataBuffer = new byte[NetworkCapabilityPlugin.message.length()];
            datagrampacket = new DatagramPacket(dataBuffer, dataBuffer.length);
            return true;
        } catch(Exception e) {
            System.out.println("NetworkCapabilityPlugin Receiver: failed to initialize");
            if (multicastsocket != null)
                multicastsocket.close();
            return false;
        }
    }

    @Override
    public void run() {

        // Numbers each receiver thread from a counter shared by all instances.
        Thread.currentThread().setName("Receiver "+receiverCount++);
        nowListening = true;
        while (NetworkCapabilityPlugin.continueRun && goOnListening) {
            try {
                multicastsocket.receive(datagrampacket);
                // Locks the shared map so readers that lock it too never see an entry half
                // written.
                synchronized (NetworkCapabilityPlugin.ipHash) {
                    ArrayList time_data;//time,data
                    int data = NetworkToJavaConverter.byteArrayToInt(datagrampacket.getData());
                    time_data = new ArrayList(2);
                    time_data.add(new Long(System.currentTimeMillis()));
                    time_data.add(new Integer(data));

                    // Each sender keeps one entry, so a newer datagram replaces the previous time
                    // and value for that address.
                    NetworkCapabilityPlugin.ipHash.put(datagrampacket.getAddress(), time_data);

                }

            } catch (SocketTimeoutException ste) {
            } catch(Exception e) {
                // Any other error lasts, so every later receive would fail at once too.
                e.printStackTrace();
                break;
            }
        }
        // The flag is cleared and the socket closed after every exit from the loop, normal or by
        // error.
        nowListening = false;
        multicastsocket.close();
        multicastsocket = null;
        System.gc();
    }
}
