package com.solvalio.pdf.fonts.standard;

/**
 * The fonts a document's new content (a typed text box, a pasted text) is written with.
 */
public class FontManager {

	private final StandardFontFactory fontFactory = new StandardFontFactory();

	public StandardFontFactory getFontFactory() {
		return fontFactory;
	}
}
