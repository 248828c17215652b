package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Color;

/**
 * The defaults of new Note annotations: the stored style and whether the tool stays active.
 */
public class NoteDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Note");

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

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}
}
