/*
 * Answers the framework's system-information command with a fixed 250-byte record. The record
 * describes the operating system, storage health counts, a native system-type byte and the default
 * language. The system type is read once, when the object is constructed, through a native
 * library. Health data comes from asking another plugin found through PluginManager. The
 * STORELIBIR plugin is tried first. Its reply is used only if the call succeeds, reports status 0
 * and shows at least one controller with critical or offline logical drives. Otherwise the
 * STORELIB plugin is asked instead. If neither yields data, the health fields stay zero.
 */
package plugins;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;
import Framework.PluginManagers.PluginManager;

import RalviNex.LibraryAPI.StoreLib.SL_CTRL_HEALTH_T;
import RalviNex.LibraryAPI.StoreLib.SL_SYSTEM_HEALTH_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;

import Services.CommonConstants;
import Services.NetworkToJavaConverter;

import java.util.Locale;

public class SystemInfo implements PluginInterface, CommonConstants {

    private static final int majorGroup = MAJOR_NUMBER_CORE;
    private static final int minorGroup = MINOR_NUMBER_SYS_INFO;
    private static final String version = "1.03";
    private static final String description = "SystemInfo Plugin version: " + version;
    private PluginInfo pluginInfo = new PluginInfo();
    private FrameworkInterface framework = null;
    byte systemType;

    /**
     * Implemented in the native library that getSystemType loads.
     */
    private native static int sysType();

    public SystemInfo() {
        systemType = getSystemType();
    }

    public boolean init(String wwn, FrameworkInterface fw) {
        pluginInfo.setMajorGroup(majorGroup);
        pluginInfo.setMinorGroup(minorGroup);
        pluginInfo.setVersion(version);
        pluginInfo.setWWN(wwn);
        pluginInfo.setDescription(description);
        framework = fw;
        return true;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    /**
     * Builds the reply in this order: a 2-byte zero at offset 0, then os.name at 2 (up to 128
     * bytes) and os.version at 130 (32 bytes). Next come os.arch at 162 (32 bytes) and the four
     * health ints at 194. The system-type byte is at 210, the 2-byte language code at 211, and the
     * rest up to 250 is zero.
     */
    public boolean getSystemInformation(PluginDataInfo pluginDataInfo) {
        String osName = System.getProperty("os.name");
        String osInternalVersion = System.getProperty("os.version");
        String osRevisionNumber = System.getProperty("os.arch");

        int offset = 0;
        byte[] byteBuffer = new byte[250];
        NetworkToJavaConverter.shortTobyteArray((short) 0, byteBuffer, offset);
        offset += 2;
        if (osName == null) {
            NetworkToJavaConverter.shortTobyteArray((short) 0, byteBuffer, offset);
        } else {
            byte[] strArr = osName.getBytes();
            // Names longer than the field are truncated. A name that fills the field exactly has
            // no terminating zero.
            System.arraycopy(strArr, 0, byteBuffer, offset, (strArr.length >= 128 ? 128 : strArr.length));
        }

        offset += 128;
        if (osInternalVersion == null) {
            NetworkToJavaConverter.shortTobyteArray((short) 0, byteBuffer, offset);
        } else {
            byte[] strArr = osInternalVersion.getBytes();
            System.arraycopy(strArr, 0, byteBuffer, offset, (strArr.length >= 32 ? 32 : strArr.length));
        }
        offset += 32;
        if (osRevisionNumber == null) {
            NetworkToJavaConverter.shortTobyteArray((short) 0, byteBuffer, offset);
        } else {
            byte[] strArr = osRevisionNumber.getBytes();
            System.arraycopy(strArr, 0, byteBuffer, offset, (strArr.length >= 32 ? 32 : strArr.length));
        }
        offset += 32;
        setSysHealthDataInBuff(getSystemHealth(), byteBuffer, offset);
        // The ints are written as total, optimal, offline and then critical, as
        // setSysHealthDataInBuff shows.
        offset += (4 * 4); // 4 variables for sysHealth data : criticalCount, offlineCount, optimalCount, totalDriveCount

        byteBuffer[offset] = systemType;
        offset += 1;

        //Set locale
        Locale loc = Locale.getDefault();
        // Copies the first two bytes of the language code, for example "en".
        System.arraycopy(loc.getLanguage().getBytes(), 0, byteBuffer, offset, 2);
        offset += 2;

        pluginDataInfo.setBuffer(byteBuffer);

        return true;
    }

    /**
     * If no health data was obtained, it returns early and leaves the 16 bytes zero. Otherwise it
     * sums the logical-drive counts over the first ctrlCount controllers. For example, controllers
     * with optimal 3 and 1, offline 0 and 1, and critical 1 and 0 give total 6, optimal 4, offline
     * 1 and critical 1.
     */
    private void setSysHealthDataInBuff (SL_SYSTEM_HEALTH_T buff, byte[] byteArray, int offset)
    {
        if (buff == null) {
            return;
        }
        int criticalCount = 0;
        int offlineCount = 0;
        int optimalCount = 0;
        int totalDriveCount = 0;
        SL_CTRL_HEALTH_T[] ctrlArr = buff.getctrlHealth();
        for (int count = 0; count < buff.getctrlCount(); count++) {
            optimalCount += ctrlArr[count].getldOptimalCount();
            offlineCount += ctrlArr[count].getldOfflineCount();
            criticalCount += ctrlArr[count].getldCriticalCount();
        }
        totalDriveCount = criticalCount + offlineCount + optimalCount;
        NetworkToJavaConverter.intToByteArray(totalDriveCount, byteArray, offset);
        offset += 4;
        NetworkToJavaConverter.intToByteArray(optimalCount, byteArray, offset);
        offset += 4;
        NetworkToJavaConverter.intToByteArray(offlineCount, byteArray, offset);
        offset += 4;
        NetworkToJavaConverter.intToByteArray(criticalCount, byteArray, offset);

    }

    private SL_SYSTEM_HEALTH_T getSystemHealth() {
        SL_SYSTEM_HEALTH_T sysHealth = null;
        // Both the info and the interface must be registered, or the method falls back to
        // STORELIB.
        PluginInfo targetPluginInfo = PluginManager.getPluginInfo(MAJOR_NUMBER_STORAGE_API, MINOR_NUMBER_STORELIBIR);
        PluginInterface targetPlugin = PluginManager.getPluginInterface(MAJOR_NUMBER_STORAGE_API, MINOR_NUMBER_STORELIBIR);
        if(targetPluginInfo == null || targetPlugin== null) {
            return getMRSystemHealth();
        }
        PluginDataInfo pluginDataIn = new PluginDataInfo();
        pluginDataIn.setSenderWWN(pluginInfo.getWWN());
        pluginDataIn.setReceiverWWN(targetPluginInfo.getWWN());

        SimpleCommandPacket scPacketReq = new SimpleCommandPacket((byte) 0, (byte) 5, 0, 33124);
        pluginDataIn.setBuffer(scPacketReq.getByteArray());
        boolean success = targetPlugin.processCommand(pluginDataIn);
        byte[] byteBuffer = pluginDataIn.getBuffer();
        int statusStart = 0;
        // The reply begins with a status int; the health structure follows at offset 44.
        int status = NetworkToJavaConverter.byteArrayToInt(byteBuffer);
        if(!success || status != 0) {
            success = false;
        } else {
            statusStart = 44;
            sysHealth = new SL_SYSTEM_HEALTH_T(byteBuffer, statusStart);
            SL_CTRL_HEALTH_T ctrlArr[] = sysHealth.getctrlHealth();
            short ctrlCount = sysHealth.getctrlCount();
            // Starts true and stays true only if no controller reports critical or offline drives,
            // including when there are no controllers. In that case the STORELIBIR data is dropped
            // in favour of STORELIB.
            boolean isHBAType = true;
            for(int count = 0; count < ctrlCount; count++) {
                if(ctrlArr[count].getldCriticalCount() > 0 || ctrlArr[count].getldOfflineCount() > 0) {
                    isHBAType = false;
                    break;
                }
            }
            if(isHBAType) {
                success = false;
            }
        }
        if(!success) {
            sysHealth = getMRSystemHealth();
        }
        return sysHealth;
    }

    /**
     * Sends the same request to the STORELIB plugin. It returns the parsed health only when the
     * call succeeds with status 0, and returns null if the plugin is absent or the call fails.
     */
    private SL_SYSTEM_HEALTH_T getMRSystemHealth() {
        SL_SYSTEM_HEALTH_T sysHealth = null;
        PluginInfo targetPluginInfo = PluginManager.getPluginInfo(MAJOR_NUMBER_STORAGE_API, MINOR_NUMBER_STORELIB);
        PluginInterface targetPlugin = PluginManager.getPluginInterface(MAJOR_NUMBER_STORAGE_API, MINOR_NUMBER_STORELIB);
        if(targetPluginInfo == null || targetPlugin== null) {
            return null;
        }
        PluginDataInfo pluginDataIn = new PluginDataInfo();
        pluginDataIn.setSenderWWN(pluginInfo.getWWN());
        pluginDataIn.setReceiverWWN(targetPluginInfo.getWWN());

        SimpleCommandPacket scPacketReq = new SimpleCommandPacket((byte) 0, (byte) 5, 0, 33124);
        pluginDataIn.setBuffer(scPacketReq.getByteArray());
        boolean success = targetPlugin.processCommand(pluginDataIn);
        byte[] byteBuffer = pluginDataIn.getBuffer();
        int statusStart = 0;
        int status = NetworkToJavaConverter.byteArrayToInt(byteBuffer);
        if(success && status == 0) {
            statusStart = 44;
            sysHealth = new SL_SYSTEM_HEALTH_T(byteBuffer, statusStart);
            return sysHealth;
        }

        return null;
    }

    /**
     * Loads the systype library and narrows the native result to a byte, keeping its low 8 bits.
     * If the library or symbol cannot be linked, it returns 0.
     */
    private byte getSystemType() {
        byte systemType=0;
         try {
            System.loadLibrary("systype");
            systemType = (byte) sysType();
        }  catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            return 0;
        }
    return systemType;
    }

    /**
     * The first int of the buffer selects the command; any other value returns false and leaves
     * the buffer as it was.
     */
    public boolean processCommand(PluginDataInfo pluginDataInfo) {
        byte[] buff = pluginDataInfo.getBuffer();
        int cmd = NetworkToJavaConverter.byteArrayToInt(buff);
        switch (cmd) {
            case GET_SYSTEM_INFORMATION:
                return getSystemInformation(pluginDataInfo);
            default: return false;
        }
    }

    public void shutdown() {
    }
}
