package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Color;

/**
 * The defaults of new Pencil annotations: the stored style and whether the tool stays active.
 */
public class PencilDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Pencil");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static void setColor(Color v) {
		STYLE.setColor(v);
	}

	public static void setLineWidth(double v) {
		STYLE.put("width", String.valueOf(v));
	}

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}
}
