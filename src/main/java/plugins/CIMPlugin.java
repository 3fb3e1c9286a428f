/*
 * Connects framework commands to a native CIM library. It discovers CIM object managers (CIMOMs),
 * authenticates users against them, passes storage commands through, and forwards indications to
 * one registered client plugin. init loads the library and must run before any command, because
 * every native method depends on it; it also stores the discovered CIMOM list that GET_CIMOM_LIST
 * later serialises. processCommand dispatches on the leading 4-byte command code and replaces the
 * request buffer with its reply. A successful passthrough records the sender's WWN, and
 * pluginCallback uses it as the target when it forwards an indication; shutdown stops the callback
 * thread and the indication listener.
 */
package plugins;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import Services.CommonConstants;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class CIMPlugin implements PluginInterface , CommonConstants
{
	private static final String strLibraryName = "CIMPlugin";
	/**
	 * Static, so every instance shares one PluginInfo, and each init call overwrites its fields,
	 * including the WWN.
	 */
	private static PluginInfo objPluginInfo = new PluginInfo();
	private static final String strVersion = "1.04";
	private static String strDescription = "CIM Plugin version :1.04";
	private static final int iMajorGroup = MAJOR_NUMBER_STORAGE_API;
	private static final int iMinorGroup = MINOR_NUMBER_CIM;
	/**
	 * Set by init and read by pluginCallback to deliver indications; because it is static, the
	 * most recent init decides which framework receives them.
	 */
	private static FrameworkInterface objFramework = null;
        /**
         * Records that init got far enough to launch the callback thread, so shutdown asks the
         * native side to stop it only after that point.
         */
        private static boolean startedCallbackThread = false;
        /**
         * WWN of the client plugin that last completed a passthrough with the registration flag
         * set; while it is null, pluginCallback drops every indication.
         */
        private String m_strReceiverWWN = null;
        /**
         * Discovered CIMOM strings, each with the first 13 characters of its native name removed;
         * filled once by init and split as protocol:address:port by GET_CIMOM_LIST.
         */
        private ArrayList m_objCIMOMHosts;
        
	/**
	 * Implemented in the CIMPlugin native library, which loadLibrary must load before any of these
	 * methods is called.
	 */
	public native boolean initCIMPlugin();
	public native Object[] discoverCIMOMs();
	public native int authenticateUser(byte[] authenticationData);
        public native void processSLPassthroughCommand(byte[] indicationInfo);
	public native void startIndicationListener();
	public native void stopIndicationListener();
        public native void startCallbackThread(byte[] indicationInfo);
	public static native void stopCallbackThread();

	public PluginInfo getPluginInfo()
	{
		return objPluginInfo;
	}

	public boolean init(String strWWN, FrameworkInterface objFramework)
	{
		// Must come before initCIMPlugin and every other native call; System.loadLibrary throws
		// UnsatisfiedLinkError when the library is not found, and that error propagates out of
		// init.
		loadLibrary();
		objPluginInfo.setDescription(strDescription);
		objPluginInfo.setMajorGroup(iMajorGroup);
		objPluginInfo.setMinorGroup(iMinorGroup);
		objPluginInfo.setVersion(strVersion);
		objPluginInfo.setWWN(strWWN);
                CIMPlugin.objFramework = objFramework;
                // A failed native init returns before discovery, so no listener or callback thread
                // is started and shutdown will skip stopCallbackThread.
                if (!initCIMPlugin())
                    return false;
                m_objCIMOMHosts = getCIMOMHosts();
                // The indication listener starts only when at least one CIMOM was found, but the
                // callback thread below starts either way.
                if (m_objCIMOMHosts.size() > 0)
                    startIndicationListener();
                // The constructor starts the thread itself, so no reference needs to be kept.
                new CIMPluginCallbackThread();
                startedCallbackThread = true;
                return true;
                
	}

	/**
	 * Synchronized, so commands on one instance run one at a time; on success the request buffer
	 * is replaced by the reply for the caller to read.
	 */
	public synchronized boolean processCommand(PluginDataInfo data)
	{
		byte[] byteArray = data.getBuffer();
		switch(NetworkToJavaConverter.byteArrayToInt(byteArray))
		{
                    /* Request for getting the ip addresses and server port numbers 
                       of all discovered CIMOMs.
                    */
                    case GET_CIMOM_LIST:
                        int iSize;
                        int iCount = 0;
                        byte[] cimomBuffer;
                        
                        if(m_objCIMOMHosts.size() > 0) 
                        {
                            // 24 bytes per CIMOM entry after the 4-byte count
                            iSize = 24 * m_objCIMOMHosts.size() + 4;
                            // iCount is the write offset into the reply and starts just past the
                            // count field.
                            iCount += 4;
                            cimomBuffer = new byte[iSize];
                            NetworkToJavaConverter.intToByteArray(m_objCIMOMHosts.size(),cimomBuffer);
                        }    
                        else
                        {
                            cimomBuffer = new byte[4];
                            NetworkToJavaConverter.intToByteArray(0,cimomBuffer);
                        }    
                        // With no hosts this loop does nothing, and the reply is a single zero
                        // count.
                        for (int iIndex=0; iIndex < m_objCIMOMHosts.size(); iIndex++)
                        {       
                            String strCIMOM = (String)m_objCIMOMHosts.get(iIndex);
                            StringTokenizer objTokenizer = new StringTokenizer(strCIMOM,":");
                            String strProtocol = (String)objTokenizer.nextElement();
                            String strAddress = (String)objTokenizer.nextElement();
                            String strPort = (String)objTokenizer.nextElement();
                            InetAddress objInetAddress = null;
                            String strHostAddress = null;
                            try 
                            {
                                // The first two characters of the address token are dropped before
                                // resolving; a name that does not resolve leaves strHostAddress
                                // null, and that host is skipped.
                                objInetAddress = InetAddress.getByName(strAddress.substring(2,strAddress.length()));
                                strHostAddress = objInetAddress.getHostAddress();
                            } 
                            catch (UnknownHostException ex) 
                            {
                            }
                            if(strHostAddress != null) 
                            {
                                // Each resolved entry is encoded from the text "ip:port:2" through
                                // convertWWNStringToByteArray and appended at iCount.
                                byte[] addressBytes = NetworkPacket.convertWWNStringToByteArray(strHostAddress+":"+strPort+":"+2);
                                System.arraycopy(addressBytes, 0, cimomBuffer, iCount, addressBytes.length);
                                iCount += addressBytes.length;
                            }    
                        }
                        data.setBuffer(cimomBuffer);
                        return true;      

	/* This command is used to authenticate the user.
			 */
			case CONNECT_TO_CIMOM:
                            // Request layout is a 4-byte command, a 32-byte host name at offsets 4
                            // to 35, then authentication data up to offset 551; a shorter request
                            // is rejected without setting a reply.
                            if (byteArray.length < 552)
                                return false;
                            byte[] bytes = new byte[32];
                            System.arraycopy(byteArray,4,bytes,0,32);
                            // String.trim removes every char at or below U+0020, so the zero
                            // padding of the fixed 32-byte field is stripped too.
                            String strHostName = new String(bytes).trim();
                            byte[] authenticationData = new byte[552];
                            try 
                            {
                                // Resolves the name, takes its canonical host name, then collects
                                // every address for that host, so one name can yield several
                                // addresses to try.
                                InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getByName(strHostName).getHostName());
                                int result = 0;
                                // With several addresses each one is tried in turn: a native
                                // result of -2 moves on to the next address, and any other result
                                // ends the loop with a reply.
                                if (addresses.length > 1) 
                                {
                                    for(int iIndex = 0 ; iIndex < addresses.length ; iIndex ++)
                                    {
                                        String strHostAddress = addresses[iIndex].getHostAddress();
                                        byte[] addressBytes = strHostAddress.getBytes();
                                        // When the address text differs from the requested name, a
                                        // copy of the request carries that address in the 32-byte
                                        // host field; otherwise the request is passed as it came.
                                        if(!strHostAddress.equals(strHostName))
                                        {
                                            // Creating an array with the new address bytes; the host field is cleared
                                            // first, so nothing of a longer earlier address is left in it
                                            Arrays.fill(authenticationData,4,36,(byte)0);
                                            System.arraycopy(byteArray,0,authenticationData,0,4); 
                                            System.arraycopy(addressBytes,0,authenticationData,4,addressBytes.length);
                                            System.arraycopy(byteArray,36,authenticationData,36,516);
                                        }    
                                        else 
                                            System.arraycopy(byteArray,0,authenticationData,0,Math.min(byteArray.length,authenticationData.length));
                                        result = authenticateUser(authenticationData);
                                        if(result != -2) 
                                        {
                                            // The reply is 36 bytes: the result code followed by
                                            // the address text that produced it. For example, -2
                                            // from the first of two addresses and 0 from the
                                            // second returns 0 plus the second address.
                                            byte[] authenticationResult = new byte[36];
                                            NetworkToJavaConverter.intToByteArray(result,authenticationResult);
                                            System.arraycopy(addressBytes,0,authenticationResult,4,addressBytes.length);
                                            data.setBuffer(authenticationResult);
                                            return true;
                                        }    
                                    }
                                    // Reached when every address returned -2; no reply buffer is
                                    // set on this path.
                                    return true;
                                }
                                else 
                                {
                                    // With a single address, the original request goes to the
                                    // native side unchanged and the 4-byte reply carries its
                                    // result; only 0 counts as success.
                                    byte[] authenticationResult = new byte[4];
                                    result = authenticateUser(byteArray);
                                    NetworkToJavaConverter.intToByteArray(result,authenticationResult);
                                    data.setBuffer(authenticationResult);
                                    if (result != 0)
                                        return false;
                                    else
                                        return true;
                                }
                                
                            }
                            catch(Exception ex )
                            {
                                ex.printStackTrace();
                            }
                            // When resolution or the native call throws, the original request
                            // stays as the reply and the command reports failure.
                            return false;
                        case CIM_OPER_SL_PASSTHROUGH:    
                            if (byteArray.length < 552)
                                return false;
                            // Call the JNI function to process the SLPassThru command
                            processSLPassthroughCommand(byteArray);
                            // The reply is whatever follows the fixed 552-byte header, so a
                            // request of exactly 552 bytes gives an empty reply.
                            byte[] swapBuffer = new byte[byteArray.length-552];
                            System.arraycopy(byteArray,552,swapBuffer,0,swapBuffer.length);
                            data.setBuffer(swapBuffer);
                            // A reply of at least six bytes, with a zero leading int and byte 5
                            // equal to 1, registers the sender for indications. For example, 00 00
                            // 00 00 xx 01 registers it, while a nonzero status keeps the previous
                            // receiver.
                            if ((swapBuffer.length > 5) && (NetworkToJavaConverter.byteArrayToInt(swapBuffer) == 0) && (swapBuffer[5] == 1))
                                m_strReceiverWWN = data.getSenderWWN();
                            return true;
                   
                    default:
                                            break;
		}
		// Unknown command codes return false and leave the buffer untouched.
		return false;
	}

	public void shutdown()
	{
            // The flag is cleared after stopping, so a second shutdown skips stopCallbackThread;
            // the indication listener is stopped in every case.
            if (startedCallbackThread)
            {            
                stopCallbackThread();
                startedCallbackThread = false;
            }
            stopIndicationListener();
	}

	public void run()
	{
	}

        /*
         *  Forwards an indication to the client plugin which has registered. 
        */
        public int pluginCallback(byte[] indication)
        {
                // Returns 0 when nobody has registered, in which case the indication is dropped,
                // or when the framework accepts the PLUGIN_CIM_CALLBACK command; returns 1 when
                // the framework refuses it.
                if (m_strReceiverWWN == null)
                {                    
                    return 0;
                }
                PluginDataInfo data = new PluginDataInfo();
                data.setBuffer(indication);
                data.setReceiverWWN (m_strReceiverWWN);
                data.setSenderWWN(objPluginInfo.getWWN());
                if (objFramework.ProcessCommand(PLUGIN_CIM_CALLBACK, data))
                    return 0;
                else
                    return 1;
        }

	//###################
	//LIBRARY LOAD METHOD
	//###################
	private static void loadLibrary()
	{
		System.loadLibrary(strLibraryName);
	}
        //COMMENT: DISCOVERS CIM OBJECT MANAGERS
	private ArrayList getCIMOMHosts()
        {
                ArrayList objCIMOMHosts = new ArrayList();
                Object[] cimomNames = null;
                // A discovery exception is printed and yields an empty list instead of
                // propagating, so init still succeeds with no hosts.
                try
                {
                    cimomNames = discoverCIMOMs();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();	   	    
                }
                if (cimomNames == null)
                    return objCIMOMHosts;
                for(int i=0; i < cimomNames.length; i++)
                {
                    String strCIMOMString = (String)cimomNames[i];
                    if (strCIMOMString != null)
                        objCIMOMHosts.add(strCIMOMString.substring(13,strCIMOMString.length())); 
                }
                return objCIMOMHosts;
        }
                
        
        
		/**
		 * Its whole life is one native startCallbackThread call, and the thread ends when that
		 * call returns.
		 */
		private class CIMPluginCallbackThread extends Thread
				{
					CIMPluginCallbackThread()
					{
						// execute this run() on a separate thread
						this.start();
					}

					public void run()
					{    
						// A fresh 268-byte indication buffer is handed to the native call.
						byte[] indication = new byte[268];
						startCallbackThread(indication);
					}
				}
}
