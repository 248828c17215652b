package com.solvalio.pdfStudio.forms.tools;

import com.solvalio.notes.defaults.StoredStyle;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * The size and style the user saved as the default for new Signature fields, kept in the annotation
 * defaults of the preferences (see StoredStyle).
 */
public class SignatureToolDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Signature");

	public static void setDefaultSize(Rectangle2D v) {
		STYLE.putRectangle("defaultSize", v);
	}

	public static void setBorderColor(Color v) {
		STYLE.putColor("borderColor", v);
	}

	public static void setTextColor(Color v) {
		STYLE.putColor("textColor", v);
	}

	public static void setBorderStyle(char v) {
		STYLE.put("borderStyle", String.valueOf(v));
	}

	public static void setFillColor(Color v) {
		STYLE.setFillColor(v);
	}

	public static void setFontName(String v) {
		STYLE.put("fontName", v);
	}

	public static void setFontSize(float v) {
		STYLE.put("fontSize", String.valueOf(v));
	}

	public static void setAlignment(int v) {
		STYLE.put("alignment", String.valueOf(v));
	}

	public static void setCustomStyle(boolean v) {
		STYLE.put("customStyle", String.valueOf(v));
	}

	// The values the field properties dialog shows for this tool, and the ones it stores back.

	public static double getBorderWidth() {
		return Double.parseDouble(STYLE.get("width", "1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setBorderWidth(double v) {
		STYLE.put("width", String.valueOf(v)); //$NON-NLS-1$
	}

	public static float getFontSize() {
		return Float.parseFloat(STYLE.get("fontSize", "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getFontName() {
		return STYLE.get("fontName", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static char getBorderStyle() {
		String v = STYLE.get("borderStyle", "S"); //$NON-NLS-1$ //$NON-NLS-2$
		return v.isEmpty() ? 'S' : v.charAt(0);
	}

	public static Color getBorderColor() {
		return decode(STYLE.get("borderColor", "#000000")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static Color getFillColor() {
		return decode(STYLE.get("interiorColor", null)); //$NON-NLS-1$
	}

	public static Color getTextColor() {
		return decode(STYLE.get("textColor", "#000000")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isBright() {
		return Boolean.parseBoolean(STYLE.get("bright", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setBright(boolean v) {
		STYLE.put("bright", String.valueOf(v)); //$NON-NLS-1$
	}

	public static boolean isBorder() {
		return Boolean.parseBoolean(STYLE.get("border", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setBorder(boolean v) {
		STYLE.put("border", String.valueOf(v)); //$NON-NLS-1$
	}

	/**
	 * Marks the stored style as the user's own, so new fields take it.
	 */
	public static void setModified(boolean v) {
		setCustomStyle(v);
	}

	private static Color decode(String v) {
		return v == null ? null : Color.decode(v);
	}
}
