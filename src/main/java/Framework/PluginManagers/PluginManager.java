/*
 * Keeps one static list in load order. Each plugin gets the next WWN, is created by reflection and
 * initialized, and is listed only when that succeeds, so lookups find only initialized plugins.
 * Lookups scan the list and return the first match by group numbers or WWN, and shutdownAll
 * empties it.
 */
package Framework.PluginManagers;

import Framework.FrameworkInterface;

import Services.CommonConstants;
import Services.FrameworkUtilities;

import java.util.ArrayList;

/**
 * Loads the plugins of this back end and finds them again by group numbers or WWN.
 */
public class PluginManager implements CommonConstants {

	/**
	 * Read and changed only in synchronized static methods, which share the class lock.
	 */
	private static final ArrayList<PluginInterface> plugins = new ArrayList<PluginInterface>();
	/**
	 * Incremented before the plugin is tried, so a failure leaves a gap: loading A, then B that
	 * fails, then C gives A number 1 and C number 3.
	 */
	private static int nextWWN = 1;

	/**
	 * Creates the plugin PLUGIN_PACKAGE + name, gives it the WWN "127.0.0.1:port:n" (n counts the
	 * plugins loaded) and inits it. A plugin that cannot be made, or whose init fails or throws,
	 * is left out, and the log says why.
	 */
	public static synchronized PluginInterface loadPlugin(String name, int port, FrameworkInterface fw) {
		String wwn = FrameworkUtilities.LOOP_BACK_ADDRESS + WWNSeperator + port + WWNSeperator + nextWWN++;
		PluginInterface plugin;
		try {
			// Throwable covers an unknown class, a class that is not a PluginInterface, and
			// anything the constructor or init throws.
			plugin = (PluginInterface) Class.forName(PLUGIN_PACKAGE + name).getDeclaredConstructor().newInstance();
			if (!plugin.init(wwn, fw)) {
				System.out.println("Plugin " + name + " left out: its init failed");
				return null;
			}
		} catch (Throwable e) {
			System.out.println("Plugin " + name + " left out: " + e);
			return null;
		}
		plugins.add(plugin);
		PluginInfo info = plugin.getPluginInfo();
		System.out.println("Plugin " + name + " loaded: " + info.getDescription() + " (" + info.getMajorGroup()
				+ "," + info.getMinorGroup() + ") WWN " + wwn);
		return plugin;
	}

	public static synchronized PluginInterface getPluginInterface(int major, int minor) {
		for (PluginInterface plugin : plugins) {
			PluginInfo info = plugin.getPluginInfo();
			if (info.getMajorGroup() == major && info.getMinorGroup() == minor) {
				return plugin;
			}
		}
		return null;
	}

	public static PluginInfo getPluginInfo(int major, int minor) {
		PluginInterface plugin = getPluginInterface(major, minor);
		return plugin == null ? null : plugin.getPluginInfo();
	}

	public static synchronized PluginInterface getPluginByWWN(String wwn) {
		for (PluginInterface plugin : plugins) {
			if (plugin.getPluginInfo().getWWN().equals(wwn)) {
				return plugin;
			}
		}
		return null;
	}

	/**
	 * Shuts every loaded plugin down and forgets it.
	 */
	public static synchronized void shutdownAll() {
		// A plugin's failure is printed and the rest still shut down. The list is cleared
		// afterwards, so later lookups return null.
		for (PluginInterface plugin : plugins) {
			try {
				plugin.shutdown();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		plugins.clear();
	}
}
