/*
 * Keeps a table of live remote framework hosts and answers GET_FRAMEWORK_LIST with their
 * addresses. init requires a non-loopback local address, starts a TCPConfirmer and waits for its
 * server port. It then starts two Receivers, on ports 5571 and 3071, a Sender, and a purge thread
 * that runs this object's run. The shared static ipHash maps each host's InetAddress to its
 * timestamp and device type; processCommand and run both work on clones taken under its lock. Each
 * purge pass drops hosts that were silent past the timeout once a TCP check confirms them dead,
 * and restarts the receivers when a silent host still answers.
 */
package plugins;

import Framework.FrameworkInterface;
import Framework.Network.NetworkManager;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import Services.CommonConstants;
import Services.FrameworkUtilities;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * This plugin checks the availability of the remote framework Base.
 */
public class NetworkCapabilityPlugin implements PluginInterface, Runnable, CommonConstants
	{
		private static final int
				majorGroup = MAJOR_NUMBER_CORE,
				minorGroup = MINOR_NUMBER_NETWORK_CAPABILITY;
		private static final String
				version = "1.09",
				description = "NetworkCapability Plugin version: " + version;

		private PluginInfo
				pluginInfo = new PluginInfo();
		private FrameworkInterface
				framework = null;
		/**
		 * These are replaced by fresh instances in init and in run before anything is started, so
		 * the objects created here are never started.
		 */
		private Receiver receiver_old = new Receiver(MULTICAST_PORT), 
                                 receiver_new = new Receiver(MULTICAST_PORT_3071);
		private Sender
				sender = new Sender();
		private Thread purgeThread = null;

		/**
		 * volatile, so the purge thread sees the write made by shutdown; init resets it to true so
		 * the plugin can be started again.
		 */
		protected static volatile boolean continueRun = true;

		private static String
				MULTICAST_ADDRESS = "229.111.112.12";
		protected static InetAddress
				inetAddr = null;
		protected static int
				MULTICAST_PORT = 5571,
              MULTICAST_PORT_3071 = 3071,
				HEART_BEAT_INTERVAL = 5000;
		private static int
				TIMEOUT_DELTA = 2000;
		protected static String
				message = new String("Network Capability");
		/**
		 * Guarded by synchronizing on the map itself. Each value is an ArrayList holding a Long
		 * timestamp in milliseconds at index 0 and an Integer device type at index 1.
		 */
		protected static HashMap
				ipHash = new HashMap();

		public boolean init(String WWN, FrameworkInterface framework)
			{
				/*
				 * When there is no active IP address other than loopback for the host,
				 * this function returns false.
				 */
				final String myIP = FrameworkUtilities.getLocalHostAddress();
				// Failing to resolve the multicast group ends init before any thread is started.
				if(myIP != null && !myIP.equals(FrameworkUtilities.LOOP_BACK_ADDRESS))
					{
          	try
          		{
          			inetAddr = InetAddress.getByName(MULTICAST_ADDRESS);
          		}
          	catch (Exception e)
          		{
          			e.printStackTrace();
          			return false;
          		}
	
          		pluginInfo.setMajorGroup(majorGroup);
          		pluginInfo.setMinorGroup(minorGroup);
          		pluginInfo.setVersion(version);
          		pluginInfo.setWWN(WWN);
          		pluginInfo.setDescription(description);
          		continueRun = true;
          		this.framework = framework;
	
          		TCPConfirmer confirmer = new TCPConfirmer();
          		confirmer.start();
	
          		// Polls in 2 ms steps until the confirmer has bound its server socket, so later
          		// TCP checks have a port to use.
          		while(TCPConfirmer.getServerSocketPort() == 0)
          			try
          				{
          					Thread.sleep(2);
          				}
          			catch(InterruptedException ignore) {}
	
          		receiver_old = new Receiver(MULTICAST_PORT);
          		// Each receiver and the sender must initialise before any of them is started.
          		if(!receiver_old.init())
              return false;
              
              receiver_new = new Receiver(MULTICAST_PORT_3071);
				  		if(!receiver_new.init())
				  			return false;
				  		
          		sender = new Sender();
          		if(!sender.init())
          			return false;
	
          		receiver_old.start();
              receiver_new.start();
          		sender.start();
	
          		// The purge loop runs in this object's run method on its own thread.
          		purgeThread = new Thread(this);
          		purgeThread.start();
          		return true;
          	}
				else
					return false;
			}

		public PluginInfo getPluginInfo()
			{
				return pluginInfo;
			}

		public boolean processCommand(final PluginDataInfo data)
			{
				final int command = NetworkToJavaConverter.byteArrayToInt(data.getBuffer());
				switch(command)
					{
						case GET_FRAMEWORK_LIST:
              {
                byte[] bytes = null;
                HashMap clone;
                int iSize=0;
                // Cloned under the lock, so other threads can change the map while the reply is
                // built.
                synchronized(ipHash)
                  {
                    clone = (HashMap)ipHash.clone();
                  }
                Iterator iter = clone.keySet().iterator();
                InetAddress address;
                byte[] contentToAdd;
                while(iter.hasNext())
                  {
                    address = (InetAddress)iter.next();
                    contentToAdd = NetworkPacket.convertWWNStringToByteArray(address.getHostAddress() + ":" + NetworkManager.getPort() + ":" + 0);
                    if(bytes == null)
                      {
    	                // Sized as the count times the first entry's length, with the count first.
    	                // For example, 3 hosts with L-byte entries give 4 + 3L bytes.
    	                bytes = new byte[4+contentToAdd.length*clone.size()];
                        NetworkToJavaConverter.intToByteArray(clone.size(), bytes);
                        iSize+=4;
                      }
                    System.arraycopy(contentToAdd, 0, bytes, iSize, contentToAdd.length);
                    iSize+=contentToAdd.length;
                  }
                // No hosts gives a 4-byte reply holding a zero count.
                if(bytes == null)
                  {
  					        bytes = new byte[4];
                    NetworkToJavaConverter.intToByteArray(0, bytes);
                  }
  				      data.setBuffer(bytes);
				        return true;
              }
            default:
      				break;
					}
				return false;
			}

		public void shutdown()
			{
				// Stops the purge loop after its current pass; the interrupt below cuts its sleep
				// short, so run returns at once.
				continueRun = false;

				if(purgeThread != null)
					purgeThread.interrupt();

				if(sender != null && sender.isAlive())
					sender.interrupt();
				else
					{
						if(receiver_old != null && receiver_old.isAlive())
							receiver_old.interrupt();
	
            if(receiver_new != null && receiver_new.isAlive())
              receiver_new.interrupt();
					}
				TCPConfirmer.stopRun();
			}

		/**
		 * 
		 *  The goal of this run method is to look over ipHash and deals with plug which do not send message.
		 *  
		 */
		public void run()
			{
				HashMap clone;
				ArrayList lostEntry;
				
				// Each pass works on a clone, so the lock is held only while copying and while
				// removing lost entries.
				while(continueRun)
					{
						synchronized(ipHash)
							{
								clone = (HashMap)ipHash.clone();
							}
						InetAddress address;
						lostEntry = new ArrayList();
						
						for(Iterator iter = clone.keySet().iterator(); iter.hasNext(); )
							{
								address = (InetAddress)iter.next();
								final ArrayList list = (ArrayList)clone.get(address);
								// With the 5000 ms interval and 2000 ms delta, the limit below is
								// 2 × 5000 + 2000 = 12000 ms, so an entry stamped 12001 ms ago is
								// checked over TCP.
								final Long value = (Long)list.get(0);
								final int deviceType = (Integer)list.get(1);
								
								/**
								 * Entries silent for longer than 2 * HEART_BEAT_INTERVAL + TIMEOUT_DELTA
								 * are candidates for removal.
								 */
							 
								if(System.currentTimeMillis() - value > 2*HEART_BEAT_INTERVAL + TIMEOUT_DELTA)
									{
										/**
										 * TCP request to see real value and prevent false alarm.
										 */ 
										if(TCPConfirmer.isRemoteFrameworkReallyDead(address, deviceType))
											lostEntry.add(address);
										else
											{
												// A host that still answers over TCP means the
												// receivers missed it. Both are told to stop, waited
												// on in HEART_BEAT_INTERVAL steps until they stop
												// listening, then replaced and restarted; removals
												// found in this pass are discarded and the pass
												// ends.
												receiver_old.goOnListening = false;
												receiver_new.goOnListening = false;
												while(receiver_old.nowListening)
													try
														{
															Thread.sleep(HEART_BEAT_INTERVAL);
														}
													catch(Exception e)
														{
															// An interrupt while waiting for a receiver ends the
															// purge thread.
															return;
														}
												while(receiver_new.nowListening)
                          try
                            {
                              Thread.sleep(HEART_BEAT_INTERVAL);
                            }
                          catch(Exception e)
                            {
                              return;
                            }
												receiver_old = new Receiver(MULTICAST_PORT);
												if(receiver_old.init())
													receiver_old.start();
                        receiver_new = new Receiver(MULTICAST_PORT_3071);
                        if(receiver_new.init())
                          receiver_new.start();
												lostEntry.clear();
												break;
											}
									}
							}
						synchronized(ipHash)
							{
								for(ListIterator ites = lostEntry.listIterator(); ites.hasNext(); )
									{
										final InetAddress entry = (InetAddress)ites.next();
										ipHash.remove(entry);
									}
							}
						try
							{
								// Sleeps one heartbeat interval between passes; an interrupt from
								// shutdown ends the thread.
								Thread.sleep(HEART_BEAT_INTERVAL);
							}
						catch(InterruptedException ignore)
							{
								return;
							}
					}
			}
	}
