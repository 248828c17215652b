/*
 * Holds the user's style for new Square annotations in one StoredStyle, shared with
 * SquareToolDefaults through inheritance.
 */
package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * The defaults of new Square annotations: the stored style and whether the tool stays active.
 */
public class SquareDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Square");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	/**
	 * Keys not stored leave the annotation's own values; a stored opacity such as 0.75 is set as
	 * is.
	 */
	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}

	public static void setFillColor(Color v) {
		STYLE.setFillColor(v);
	}

	public static void setStroke(BasicStroke v) {
		STYLE.setStroke(v);
	}

	/**
	 * Alpha is dropped, e.g. (0, 0, 255) is stored as #0000FF.
	 */
	public static void setColor(Color v) {
		STYLE.setColor(v);
	}

	public static void setBorderEffect(double v) {
		STYLE.put("borderEffect", String.valueOf(v));
	}
}
