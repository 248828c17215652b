/*
 * Stand-in for the Morena scanning SDK, which no registry serves. Settings are accepted and kept;
 * no scanner backend is installed on this system.
 */
package eu.gnome.morena;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class Configuration {
	private static Level logLevel = Level.SEVERE;
	private static int mode;
	private static final List<String> deviceTypes = new ArrayList<String>();

	public static void setLogLevel(Level level) {
		logLevel = level;
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	public static void addDeviceType(String pattern, boolean enabled) {
		if (enabled) {
			deviceTypes.add(pattern);
		}
	}
}
