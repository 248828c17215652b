package com.solvalio.app.prefs;

import com.solvalio.notes.defaults.StoredStyle;

import java.awt.Color;

/**
 * The defaults of new text stamps, from the stamp style the user stored: the colour (red unless
 * set) and the transparency in percent (from the stored opacity, 0 unless set).
 */
public class StampPreferences {

	private static final StoredStyle STYLE = new StoredStyle("Stamp"); //$NON-NLS-1$

	public static Color getDefaultColor() {
		return Color.decode(STYLE.get("color", "#FF0000")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static int getDefaultTransparency() {
		return (int) Math.round((1 - Double.parseDouble(STYLE.get("opacity", "1"))) * 100); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
