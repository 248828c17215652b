package com.solvalio.notes.settings;

import java.util.prefs.Preferences;

/**
 * How measured areas are labelled, kept for the user between sessions: 0 "sq" before the unit,
 * 1 "^2" after it, 2 in acres.
 */
public class AreaUnitSettings {

	private static final Preferences prefs = Preferences.userRoot().node("com/solvalio/notes/measure"); //$NON-NLS-1$

	public static int getAreaUnit() {
		return prefs.getInt("AreaUnit", 0); //$NON-NLS-1$
	}

	public static void setAreaUnit(int areaUnit) {
		prefs.putInt("AreaUnit", areaUnit); //$NON-NLS-1$
	}
}
