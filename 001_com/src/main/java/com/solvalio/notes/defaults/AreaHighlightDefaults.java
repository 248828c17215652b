package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new AreaHighlight annotations: the stored style and whether the tool stays active.
 */
public class AreaHighlightDefaults {

	private static final StoredStyle STYLE = new StoredStyle("AreaHighlight");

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
