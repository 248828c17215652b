package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Color;

/**
 * The style the user chose for new Redaction annotations, kept in the annotation defaults of the
 * preferences (see StoredStyle).
 */
public class RedactionToolDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Redact");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	/**
	 * The color of the mark's area while it is not applied (none: the outline alone).
	 */
	public static void setFillColor(Color v) {
		STYLE.putColor("fillColor", v); //$NON-NLS-1$
	}

	public static void setColor(Color v) {
		STYLE.setColor(v);
	}

	public static void setBorderStyle(char v) {
		STYLE.put("borderStyle", String.valueOf(v));
	}

	public static void setOverlayText(String v) {
		STYLE.put("overlayText", v);
	}

	public static Color getDefaultOutlineColor() {
		return Color.decode(STYLE.get("color", "#FF0000")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static Color getCurrentFillColor() {
		String color = STYLE.get("fillColor", null); //$NON-NLS-1$
		return color == null ? null : Color.decode(color);
	}

	public static float getDefaultFillOpacity() {
		return Float.parseFloat(STYLE.get("opacity", "1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The color the area gets once the redaction is applied.
	 */
	public static Color getCurrentOverlayFillColor() {
		return Color.decode(STYLE.get("interiorColor", "#000000")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getOverlayText() {
		return STYLE.get("overlayText", null); //$NON-NLS-1$
	}

	public static String getOverlayTextFont() {
		return STYLE.get("overlayFont", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static float getOverlayTextSize() {
		return Float.parseFloat(STYLE.get("overlaySize", "12")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static Color getOverlayTextColor() {
		return Color.decode(STYLE.get("overlayColor", "#FFFFFF")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * 0 left, 1 centered, 2 right.
	 */
	public static int getOverlayTextAlignment() {
		return Integer.parseInt(STYLE.get("overlayAlignment", "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isOverlayTextRepeat() {
		return Boolean.parseBoolean(STYLE.get("overlayRepeat", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * True when the properties of each new mark are shown before it is added.
	 */
	public static boolean isShowPropDialog() {
		return Boolean.parseBoolean(STYLE.get("showPropDialog", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
