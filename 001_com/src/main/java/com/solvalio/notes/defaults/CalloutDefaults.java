/*
 * Holds the user's style for new Callout annotations in one StoredStyle that CalloutToolDefaults
 * shares through inheritance. Color, fill, stroke and transparency go through the StoredStyle
 * helpers; the text settings are written as plain strings under their own keys.
 */
package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * The defaults of new Callout annotations: the stored style and whether the tool stays active.
 */
public class CalloutDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Callout");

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
	 * Stored as #RRGGBB with alpha dropped, e.g. (255, 128, 0) becomes #FF8000; null removes the
	 * key.
	 */
	public static void setTextColor(Color v) {
		STYLE.putColor("textColor", v);
	}

	public static void setFillColor(Color v) {
		STYLE.setFillColor(v);
	}

	public static void setStroke(BasicStroke v) {
		STYLE.setStroke(v);
	}

	public static void setColor(Color v) {
		STYLE.setColor(v);
	}

	public static void setBold(boolean v) {
		STYLE.put("bold", String.valueOf(v));
	}

	public static void setItalic(boolean v) {
		STYLE.put("italic", String.valueOf(v));
	}

	/**
	 * Stored as the int's decimal text, e.g. 2 becomes "2".
	 */
	public static void setAlignment(int v) {
		STYLE.put("alignment", String.valueOf(v));
	}

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}

	public static void setFontName(String v) {
		STYLE.put("fontName", v);
	}

	/**
	 * Stored as float text, e.g. 14 becomes "14.0".
	 */
	public static void setFontSize(float v) {
		STYLE.put("fontSize", String.valueOf(v));
	}

	public static void setUnderline(boolean v) {
		STYLE.put("underline", String.valueOf(v));
	}

	public static void setStrikethrough(boolean v) {
		STYLE.put("strikethrough", String.valueOf(v));
	}
}
