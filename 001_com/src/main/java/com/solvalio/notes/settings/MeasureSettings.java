package com.solvalio.notes.settings;

import com.solvalio.pdf.dialogs.Localizer;

import java.util.prefs.Preferences;

/**
 * The scale of the measuring tools, kept for the user between sessions: a length on the page
 * (from value and unit) stands for a length in the real world (to value and unit), for the X axis
 * and, when the axes are calibrated apart, for the Y axis; the precision of the results and the
 * measure dialog's check boxes. Active is set while a measuring tool is in use.
 */
public class MeasureSettings {

	private static final Preferences prefs = Preferences.userRoot().node("com/solvalio/notes/measure"); //$NON-NLS-1$

	private static boolean active = false;

	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean isActive) {
		active = isActive;
	}

	public static String getFromValue() {
		return prefs.get("FromValue", "1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setFromValue(String value) {
		prefs.put("FromValue", value); //$NON-NLS-1$
	}

	public static String getFromUnit() {
		return prefs.get("FromUnit", Localizer.AnnotationStrings.getString("InchesAbbrev")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setFromUnit(String unit) {
		prefs.put("FromUnit", unit); //$NON-NLS-1$
	}

	public static String getToValue() {
		return prefs.get("ToValue", "1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setToValue(String value) {
		prefs.put("ToValue", value); //$NON-NLS-1$
	}

	public static String getToUnit() {
		return prefs.get("ToUnit", Localizer.AnnotationStrings.getString("InchesAbbrev")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setToUnit(String unit) {
		prefs.put("ToUnit", unit); //$NON-NLS-1$
	}

	public static String getPrecision() {
		return prefs.get("Precision", "0.01"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setPrecision(String precision) {
		prefs.put("Precision", precision); //$NON-NLS-1$
	}

	public static String getFromValueY() {
		return prefs.get("FromValueY", "1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setFromValueY(String value) {
		prefs.put("FromValueY", value); //$NON-NLS-1$
	}

	public static String getFromUnitY() {
		return prefs.get("FromUnitY", Localizer.AnnotationStrings.getString("InchesAbbrev")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setFromUnitY(String unit) {
		prefs.put("FromUnitY", unit); //$NON-NLS-1$
	}

	public static String getToValueY() {
		return prefs.get("ToValueY", "1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setToValueY(String value) {
		prefs.put("ToValueY", value); //$NON-NLS-1$
	}

	public static String getToUnitY() {
		return prefs.get("ToUnitY", Localizer.AnnotationStrings.getString("InchesAbbrev")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setToUnitY(String unit) {
		prefs.put("ToUnitY", unit); //$NON-NLS-1$
	}

	public static boolean getCalibrateFlag() {
		return prefs.getBoolean("Calibrate", false); //$NON-NLS-1$
	}

	public static void setCalibrate(boolean calibrate) {
		prefs.putBoolean("Calibrate", calibrate); //$NON-NLS-1$
	}

	public static boolean getPreciseFlag() {
		return prefs.getBoolean("Precise", false); //$NON-NLS-1$
	}

	public static void setPrecise(boolean precise) {
		prefs.putBoolean("Precise", precise); //$NON-NLS-1$
	}

	public static boolean getRulerFlag() {
		return prefs.getBoolean("Ruler", false); //$NON-NLS-1$
	}

	public static void setRuler(boolean ruler) {
		prefs.putBoolean("Ruler", ruler); //$NON-NLS-1$
	}
}
