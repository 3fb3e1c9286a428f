package Framework;

import Framework.PluginManagers.PluginDataInfo;

/**
 * What a plugin can ask of the back end it runs in.
 */
public interface FrameworkInterface {

	/**
	 * Delivers data to the plugin, or the connected client, whose WWN is data.getReceiverWWN():
	 * a plugin gets it through processCommand, a client as a packet of this request type pushed
	 * on its connection. False when no one has that WWN or the plugin answers false.
	 */
	boolean ProcessCommand(int requestType, PluginDataInfo data);
}
