/*
 * Handles event-notification commands by turning a text payload into an on-screen message.
 * processCommand hands each request buffer to formNewAEN. That method removes line breaks from the
 * text after the 4-byte header and parses it with LogXMLParser. It looks up an en/US localized
 * string for the event id and chooses a JOptionPane icon type from the message class. handleAEN
 * and DisplayMessage then show the text in a modeless dialog. The request buffer is replaced by a
 * 4-byte status reply: 0 on success, 1 if parsing or localization throws.
 */
package plugins;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import Services.CommonConstants;
import Services.LogXMLParser;
import Services.NetworkToJavaConverter;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PopupService implements PluginInterface, CommonConstants {

    private static final int majorGroup = MAJOR_NUMBER_CORE;
    private static final int minorGroup = MINOR_NUMBER_POPUP;
    private static final String version = "1.10";
    private static final String description = "Popup Service Plugin version: " + version;
    /**
     * Filled by init with the group numbers, version, WWN and description; getPluginInfo returns
     * this same instance.
     */
    private PluginInfo pluginInfo = new PluginInfo();
    private ArrayList<EventInfo> eventQueue = null;

    public PopupService() {
        System.out.println("popup constructor");
    }

    public boolean init(String wwn, FrameworkInterface framework) {
        System.out.println("Inside popup init");
        pluginInfo.setMajorGroup(majorGroup);
        pluginInfo.setMinorGroup(minorGroup);
        pluginInfo.setVersion(version);
        pluginInfo.setWWN(wwn);
        pluginInfo.setDescription(description);
        eventQueue = new ArrayList<EventInfo>();
        return true;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public class EventInfo {
        private String eventDescStr;
        private int messageType;

        public EventInfo(String desc, int msgType) {
            eventDescStr = desc;
            messageType = msgType;
        }
    }

    /*
     * Popup to receive event notification command
     */
    private synchronized boolean formNewAEN(PluginDataInfo pluginDataInfo) {
        // Synchronized, so concurrent commands cannot interleave their status replies or dialogs.
        String strToWrite;
        System.out.println("Inside popupForNewAEN ");
        byte[] buffArray = pluginDataInfo.getBuffer();
        // Skips the first 4 bytes, which hold the command word that processCommand reads, and
        // decodes the rest with the platform default charset.
        strToWrite = new String(buffArray, 4, buffArray.length - 4);
        byte[] retBuffArray = new byte[4];
        byte[] ioBuf = strToWrite.getBytes();
        // si reads and di writes in the same array, so the text is compacted in place. For
        // example, "a\r\nb" leaves di at 2 and the text becomes "ab".
        int si = 0, di = 0;
        // strip line feeds and carriage returns
        while (si < ioBuf.length && di < ioBuf.length) {
            if (ioBuf[si] == 10 || ioBuf[si] == 13)
                si += 1;
            else
                ioBuf[di++] = ioBuf[si++];
        }
        strToWrite = new String(ioBuf, 0, di);
        try {
            // Status 0 is written before parsing so a run that finishes replies 0; the catch block
            // overwrites it with 1.
            NetworkToJavaConverter.intToByteArray(0, retBuffArray);
            pluginDataInfo.setBuffer(retBuffArray);
            
            System.out.println("strToWrite  :" + strToWrite);
           
            LogXMLParser logXMLParser = new LogXMLParser(strToWrite);
            // The locale is fixed at en/US, whatever the system default is.
            Localization localization = new Localization("en","US");
            logXMLParser.setTagValue("languageCode",localization.getLanguage());
            // Looks up the message by the trimmed value of the id tag and fills it with the parsed
            // parameters.
            String formatMessage = localization.getLocalizedStringWithoutUnicodeConversion(logXMLParser.getTagValue("id").trim(), logXMLParser.getParams());
            // Stores the language and the formatted text back into the parsed document; only
            // formatMessage is passed on.
            logXMLParser.setTagValue("localizedMessage",formatMessage);
            System.out.println("Robin AEN Hello "+formatMessage);
              int msgType = javax.swing.JOptionPane.INFORMATION_MESSAGE;
            int msgClass = logXMLParser.getMessageClass();
            
           
            // Classes 0 to 3 map to information, warning, question and error. Any other class
            // keeps the information type set just above.
            if (msgClass == 0)
                msgType = javax.swing.JOptionPane.INFORMATION_MESSAGE;
            else if (msgClass == 1)
                msgType = javax.swing.JOptionPane.WARNING_MESSAGE;
            else if (msgClass == 2)
                msgType = javax.swing.JOptionPane.QUESTION_MESSAGE;
            else if (msgClass == 3)
                msgType = javax.swing.JOptionPane.ERROR_MESSAGE;
            
            // DisplayMessage catches its own exceptions, so a failed dialog does not change the
            // status reply.
            handleAEN(formatMessage, msgType);
        } catch (Exception e) {
            System.out.println("Inside formNewAen catch");
            e.printStackTrace();
            NetworkToJavaConverter.intToByteArray(1, retBuffArray);
            pluginDataInfo.setBuffer(retBuffArray);
        }
        // Returns true on every path; the caller learns the outcome only from the 4-byte status
        // now in the buffer.
        return true;
    }

    private void handleAEN(String eventDescStr, int messageType) {
        System.out.println("Handle aen");
        DisplayMessage(eventDescStr, messageType);
        // The dialog has already been attempted at this point; this check only adds a log line.
        if (isDisplayAvailable()) {
            System.out.println("Handle: YES display available: before display");
        } else {
            System.out.println("Handle: NO display");
        }

    }

    private void DisplayMessage(String eventDescStr, int messageType) {
        System.out.println("Inside DisplayMessage...");
        try {
            System.out.println("Trying to show JDialog");
            JOptionPane pane = new JOptionPane(eventDescStr, messageType);
            JDialog dialog = pane.createDialog("Event Notification Application");
            // Because the dialog is modeless, setVisible returns at once and the command thread is
            // not held until the user closes it.
            dialog.setModalityType(Dialog.ModalityType.MODELESS);
            dialog.setVisible(true);
            System.out.println("Shown Dialogue...");
        } catch (Exception e) {
            System.out.println("inside DisplayMessage catch");
            e.printStackTrace();
            StackTraceElement[] stackTraceElement = e.getStackTrace();
            for (int count = 0; count < stackTraceElement.length; count++) {
                System.out.println(stackTraceElement[count]);
            }
        }
    }

    private static boolean isDisplayAvailable() {
        boolean flag = !GraphicsEnvironment.isHeadless();
        System.out.println("isDisplayAvailable: " + flag);
        return flag;
    }

    public boolean processCommand(PluginDataInfo pluginDataInfo) {
        System.out.println("popup processcomd");
        byte[] buff = pluginDataInfo.getBuffer();
        // The command word is only logged; every buffer goes to formNewAEN whatever its value.
        int cmd = NetworkToJavaConverter.byteArrayToInt(buff);
        System.out.println("popup processcomd cmd" + cmd);
        return formNewAEN(pluginDataInfo);
    }

    public void shutdown() {
        // Releases nothing; it only logs.
        System.out.println("popup shutdown");
    }
}
