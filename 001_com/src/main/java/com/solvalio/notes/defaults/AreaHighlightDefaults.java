package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.SquareAnnotation;

import java.awt.Color;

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

	/**
	 * An area highlight is a yellow area without border, half see-through, unless the user
	 * stored another style.
	 */
	public static void applyDefaults(SquareAnnotation annotation) {
		annotation.setColor(Color.yellow);
		annotation.setInteriorColor(Color.yellow);
		annotation.setStrokeWidth(0);
		annotation.setOpacity(0.5f);
		STYLE.applyTo(annotation);
	}
}
