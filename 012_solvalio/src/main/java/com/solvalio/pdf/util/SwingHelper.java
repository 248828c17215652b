package com.solvalio.pdf.util;

import java.awt.Component;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Swing look-ups.
 */
public class SwingHelper {
	/**
	 * The root pane of the window that holds the component, or null while it is in none.
	 */
	public static JRootPane findRootPane(Component c) {
		return SwingUtilities.getRootPane(c);
	}
}
