package com.solvalio.document.fonts.standard;

import java.awt.Font;

/**
 * The java.awt font that measures text as the document's default font, Helvetica, draws it.
 */
public class DefaultFonts {

	private static final Font HELVETICA = new Font(Font.SANS_SERIF, Font.PLAIN, 1);

	public static Font create(float size) {
		return HELVETICA.deriveFont(size);
	}
}
