/*
 * Holds the user's style for new Line annotations in one StoredStyle, shared with LineToolDefaults
 * through inheritance.
 */
package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * The defaults of new Line annotations: the stored style and whether the tool stays active.
 */
public class LineDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Line");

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
	 * Turned into opacity, e.g. 40 stores 0.6.
	 */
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
	 * Stored as #RRGGBB, so a color's alpha is not kept.
	 */
	public static void setColor(Color v) {
		STYLE.setColor(v);
	}

	/**
	 * Stored as the int's decimal text under startLineEnding, e.g. 3 becomes "3".
	 */
	public static void setStartLineEnding(int v) {
		STYLE.put("startLineEnding", String.valueOf(v));
	}

	public static void setEndLineEnding(int v) {
		STYLE.put("endLineEnding", String.valueOf(v));
	}
}
