package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.Platform;

import java.util.List;
import java.util.Vector;

import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Device;
import com.solvalio.uk.org.jsane.JSane_Net.JSane_Net_Connection;

import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;
import eu.gnome.morena.Device;
import eu.gnome.morena.Manager;

/**
 * Which scanner interfaces this system offers (ICA on macOS, WIA on Windows, TWAIN on both, SANE
 * on the other Unix systems) and the scanners they find.
 */
public class ScannerSupport {

	public static boolean isIcaAvailable() {
		return Platform.isMac();
	}

	public static boolean isWiaAvailable() {
		return Platform.isWindows();
	}

	public static boolean isTwainAvailable() {
		return Platform.isWindows() || Platform.isMac();
	}

	public static boolean isSaneAvailable() {
		return Platform.isUnix();
	}

	/**
	 * The scanners the system's WIA, ICA, TWAIN and SANE interfaces find, by name; empty when there
	 * are none. SANE is asked through the SANE daemon of this computer.
	 */
	public static List<String> listDevices() {
		List<String> devices = new Vector<String>();
		if (isWiaAvailable() || isIcaAvailable()) {
			for (Device device : Manager.getInstance().listDevices()) {
				devices.add(device.toString());
			}
		}
		if (isTwainAvailable()) {
			try {
				for (TwainSource source : TwainManager.listSources()) {
					devices.add(source.toString());
				}
			} catch (Exception x) {
				Logger.warn(x);
			}
		}
		if (isSaneAvailable()) {
			JSane_Net_Connection sane = new JSane_Net_Connection("localhost", 6566); //$NON-NLS-1$
			try {
				try {
					sane.init();
					for (JSane_Base_Device device : sane.getDevices(null)) {
						devices.add(device.toString());
					}
				} finally {
					sane.exit();
				}
			} catch (Exception x) {
				Logger.warn(x);
			}
		}
		return devices;
	}
}
