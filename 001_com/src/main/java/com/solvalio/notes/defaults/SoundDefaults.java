package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new Sound annotations: the stored style.
 */
public class SoundDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Sound");

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}
}
