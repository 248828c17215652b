/*
 * Stand-in for the Morena scanning SDK, which no registry serves. No scanner backend is installed on
 * this system, so no devices are found.
 */
package eu.gnome.morena;

import java.util.ArrayList;
import java.util.List;

public class Manager {
	private static Manager instance;

	public static synchronized Manager getInstance() {
		if (instance == null) {
			instance = new Manager();
		}
		return instance;
	}

	public List<Device> listDevices() {
		return new ArrayList<Device>();
	}
}
