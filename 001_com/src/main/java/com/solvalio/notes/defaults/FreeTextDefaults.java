package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new FreeText annotations: the stored style, the font (name and size in points)
 * and whether the tool stays active. Without a stored font, text boxes use Helvetica at 12 points.
 */
public class FreeTextDefaults {

	private static final StoredStyle STYLE = new StoredStyle("FreeText");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static String getFontName() {
		return STYLE.get("fontName", "Helvetica");
	}

	public static float getFontSize() {
		return Float.parseFloat(STYLE.get("fontSize", "12"));
	}
}
