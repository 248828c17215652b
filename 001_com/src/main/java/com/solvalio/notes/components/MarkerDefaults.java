package com.solvalio.notes.components;

import com.solvalio.notes.defaults.StoredStyle;
import com.solvalio.pdf.annotation.InkAnnotation;

import java.awt.Color;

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

	/**
	 * A marker draws a thick yellow stroke, half see-through, unless the user stored another
	 * style.
	 */
	public static void applyDefaults(InkAnnotation annotation) {
		annotation.setColor(Color.yellow);
		annotation.setStrokeWidth(8);
		annotation.setOpacity(0.5f);
		STYLE.applyTo(annotation);
	}
}
