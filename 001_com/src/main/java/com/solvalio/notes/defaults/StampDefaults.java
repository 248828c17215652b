package com.solvalio.notes.defaults;

import com.solvalio.document.ImageOptions;
import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new stamps: the stored style, how stamp images are stored (imageCompression 1
 * is JPEG at imageQuality, any other value keeps the pixels exactly) and whether the tool stays
 * active.
 */
public class StampDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Stamp");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static ImageOptions getImageOptions() {
		return new ImageOptions(Integer.parseInt(STYLE.get("imageCompression", "0")), Float.parseFloat(STYLE.get("imageQuality", "1")));
	}
}
