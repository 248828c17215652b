package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new Caret annotations: the stored style and whether the tool stays active.
 */
public class CaretDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Caret");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}
}
