package com.solvalio.pdfStudio.forms.tools;

import com.solvalio.notes.defaults.StoredStyle;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * The size and style the user saved as the default for new fields of one kind, kept in the annotation
 * defaults of the preferences (see StoredStyle). Each field tool's defaults class holds its own StoredStyle
 * and hands its calls to these.
 */
public class FieldToolDefaults {

	protected static void setDefaultSize(StoredStyle s, Rectangle2D v) {
		s.putRectangle("defaultSize", v);
	}

	protected static void setBorderColor(StoredStyle s, Color v) {
		s.putColor("borderColor", v);
	}

	protected static void setTextColor(StoredStyle s, Color v) {
		s.putColor("textColor", v);
	}

	protected static void setBorderStyle(StoredStyle s, char v) {
		s.put("borderStyle", String.valueOf(v));
	}

	protected static void setFillColor(StoredStyle s, Color v) {
		s.setFillColor(v);
	}

	protected static void setFontName(StoredStyle s, String v) {
		s.put("fontName", v);
	}

	protected static void setFontSize(StoredStyle s, float v) {
		s.put("fontSize", String.valueOf(v));
	}

	protected static void setAlignment(StoredStyle s, int v) {
		s.put("alignment", String.valueOf(v));
	}

	protected static void setCustomStyle(StoredStyle s, boolean v) {
		s.put("customStyle", String.valueOf(v));
	}

	// The values the field properties dialog shows for this tool, and the ones it stores back.

	protected static double getBorderWidth(StoredStyle s) {
		return Double.parseDouble(s.get("width", "1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static void setBorderWidth(StoredStyle s, double v) {
		s.put("width", String.valueOf(v)); //$NON-NLS-1$
	}

	protected static float getFontSize(StoredStyle s) {
		return Float.parseFloat(s.get("fontSize", "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static String getFontName(StoredStyle s) {
		return s.get("fontName", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static char getBorderStyle(StoredStyle s) {
		String v = s.get("borderStyle", "S"); //$NON-NLS-1$ //$NON-NLS-2$
		return v.isEmpty() ? 'S' : v.charAt(0);
	}

	protected static Color getBorderColor(StoredStyle s) {
		return decode(s.get("borderColor", "#000000")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static Color getFillColor(StoredStyle s) {
		return decode(s.get("interiorColor", null)); //$NON-NLS-1$
	}

	protected static Color getTextColor(StoredStyle s) {
		return decode(s.get("textColor", "#000000")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static boolean isBright(StoredStyle s) {
		return Boolean.parseBoolean(s.get("bright", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static void setBright(StoredStyle s, boolean v) {
		s.put("bright", String.valueOf(v)); //$NON-NLS-1$
	}

	protected static boolean isBorder(StoredStyle s) {
		return Boolean.parseBoolean(s.get("border", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static void setBorder(StoredStyle s, boolean v) {
		s.put("border", String.valueOf(v)); //$NON-NLS-1$
	}

	/**
	 * Marks the stored style as the user's own, so new fields take it.
	 */
	protected static void setModified(StoredStyle s, boolean v) {
		setCustomStyle(s, v);
	}

	private static Color decode(String v) {
		return v == null ? null : Color.decode(v);
	}
}
