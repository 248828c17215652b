package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new FileAttachment annotations: the stored style.
 */
public class FileAttachmentDefaults {

	private static final StoredStyle STYLE = new StoredStyle("FileAttachment");

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}
}
