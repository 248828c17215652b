/*
 * Stand-in for the JSane SANE scanner client, which no registry serves. No SANE device is found
 * here, so there is nothing to scan and no images are returned.
 */
package com.solvalio.uk.org.jsane.JSane_Gui.Swing;

import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Device;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Image;

import java.awt.Component;
import java.util.Vector;

public class JSane_Scan_Dialog {

	/**
	 * Returns null when nothing was scanned.
	 */
	public static Vector<JSane_Image> getScan(JSane_Base_Device device, Component owner) {
		return null;
	}
}
