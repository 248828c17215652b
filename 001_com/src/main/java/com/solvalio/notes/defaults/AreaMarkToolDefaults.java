package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Color;

/**
 * The style the user chose for new AreaMark annotations, kept in the annotation defaults of the
 * preferences (see StoredStyle).
 */
public class AreaMarkToolDefaults {

	private static final StoredStyle STYLE = new StoredStyle("AreaMark");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}

	public static void setFillColor(Color v) {
		STYLE.setFillColor(v);
	}

	public static void setColor(Color v) {
		STYLE.setColor(v);
	}
}
