package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Color;

/**
 * The style the user chose for new Symbol annotations, kept in the annotation defaults of the
 * preferences (see StoredStyle).
 */
public class SymbolToolDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Symbol");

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

	public static void setColor(Color v) {
		STYLE.setColor(v);
	}

	public static void setSymbolWidth(double v) {
		STYLE.put("symbolWidth", String.valueOf(v));
	}

	public static void setSymbolHeight(double v) {
		STYLE.put("symbolHeight", String.valueOf(v));
	}
}
