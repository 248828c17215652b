/*
 * Static setters write the Typewriter tool's choices into one shared StoredStyle. The sticky flag
 * and transparency go through the style's own methods, while alignment, font and text decorations
 * are stored as strings under named keys. applyDefaults hands an annotation to that same style.
 */
package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The defaults of new Typewriter annotations: the stored style and whether the tool stays active.
 */
public class TypewriterDefaults {

	private static final StoredStyle STYLE = new StoredStyle("Typewriter");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static void setAlignment(int v) {
		STYLE.put("alignment", String.valueOf(v));
	}

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}

	public static void setFontName(String v) {
		// The name is stored as given, with no conversion.
		STYLE.put("fontName", v);
	}

	/**
	 * String.valueOf on a float always writes a decimal part, so a size of 12 is stored as "12.0".
	 */
	public static void setFontSize(float v) {
		STYLE.put("fontSize", String.valueOf(v));
	}

	public static void setUnderline(boolean v) {
		STYLE.put("underline", String.valueOf(v));
	}

	public static void setStrikethrough(boolean v) {
		STYLE.put("strikethrough", String.valueOf(v));
	}
}
