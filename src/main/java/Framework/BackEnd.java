/*
 * Reads the settings, builds the NetworkManager (which binds the port), loads each named plugin,
 * registers a hook that shuts the plugins down, and only then starts accepting clients. Each
 * plugin gets the bound port and the manager as its framework. Plugins must load after the bind
 * because their WWNs carry the real port.
 */
package Framework;

import Framework.Network.NetworkManager;
import Framework.PluginManagers.PluginManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Starts the back end: reads the settings file (the first argument, else backend.properties),
 * binds the TCP port, loads the plugins it names and serves clients until the process ends.
 * Settings: port (0 takes a free one) and plugins, the class names in package plugins, separated
 * by commas.
 */
public class BackEnd {

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "backend.properties")) {
			settings.load(in);
		}
		final NetworkManager networkManager = new NetworkManager(Integer.parseInt(settings.getProperty("port", "0").trim()));
		// Names are trimmed and blanks are skipped, so "A, ,B" loads A and B, and an empty setting
		// loads nothing.
		for (String name : settings.getProperty("plugins", "").split(",")) {
			if (!name.trim().isEmpty()) {
				PluginManager.loadPlugin(name.trim(), NetworkManager.getPort(), networkManager);
			}
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				PluginManager.shutdownAll();
				System.out.println("Back end stopped");
			}
		});
		networkManager.start();
		System.out.println("Back end serving on port " + NetworkManager.getPort());
	}
}
