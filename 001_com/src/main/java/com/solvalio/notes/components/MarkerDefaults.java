package com.solvalio.notes.components;

import com.solvalio.notes.defaults.StoredStyle;
import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new Marker annotations: the stored style and whether the tool stays active.
 */
public class MarkerDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Marker");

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
