package com.solvalio.pdfStudio.gui.conversion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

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
}
