/*
 * NetworkManager may call processCommand from several client threads at once, each call with its
 * own PluginDataInfo. init runs once at load, and shutdown runs from the shutdown hook.
 */
package Framework.PluginManagers;

import Framework.FrameworkInterface;

/**
 * A plugin, loaded by PluginManager from the plugins package. The first int of every request
 * buffer is the plugin's command.
 */
public interface PluginInterface {

	PluginInfo getPluginInfo();

	/**
	 * False leaves the plugin out of the back end.
	 */
	boolean init(String wwn, FrameworkInterface fw);

	/**
	 * Answers the request in place: the reply is data's buffer as the plugin leaves it.
	 */
	boolean processCommand(PluginDataInfo data);

	void shutdown();
}
