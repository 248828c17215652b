package com.solvalio.core.fonts.encoding;

/**
 * The characters a font can encode, as its font file names them: a font given one maps the
 * characters of a text to codes through its font file, for text its encoding has no codes for.
 */
public class FontCharset {
	private final FontFile fontFile;

	public FontCharset(FontFile fontFile) {
		this.fontFile = fontFile;
	}
}
