package com.solvalio.pdfStudio.gui.conversion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import com.formdev.flatlaf.FlatLaf;

/**
 * The themes the Display options offer (Auto, Light, Dark), each with the look and feel class it
 * installs; Auto follows the system and starts from the light one. A stored theme outside these
 * names is not kept when the display scale has changed.
 */
public class LookAndFeels {

	public static final Map<String, String> NAMES;

	static {
		Map<String, String> names = new LinkedHashMap<String, String>();
		names.put("Auto", "com.formdev.flatlaf.FlatLightLaf"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("Light", "com.formdev.flatlaf.FlatLightLaf"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("Dark", "com.formdev.flatlaf.FlatDarkLaf"); //$NON-NLS-1$ //$NON-NLS-2$
		NAMES = Collections.unmodifiableMap(names);
	}

	private LookAndFeels() {
	}

	/**
	 * Sets the theme of this name (a look and feel class name is set as it is; none or an empty name, the light theme),
	 * with the program's own keys from com/solvalio/pdfStudio/laf/FlatLaf.properties.
	 */
	public static void install(String name) throws ReflectiveOperationException, UnsupportedLookAndFeelException {
		FlatLaf.registerCustomDefaultsSource("com.solvalio.pdfStudio.laf"); //$NON-NLS-1$
		String laf = NAMES.get(name == null || name.isEmpty() ? "Light" : name); //$NON-NLS-1$
		UIManager.setLookAndFeel(laf != null ? laf : name);
		// The JIDE components (the document tabs) paint with the extension of the theme set.
		com.jidesoft.plaf.LookAndFeelFactory.installJideExtension();
	}
}
