package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new Link annotations: the stored style.
 */
public class LinkDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Link");

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}
}
