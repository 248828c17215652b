package com.solvalio.graphics.font.encoding;

import com.solvalio.font.ToUnicodeMap;

/**
 * The code-to-character mapping of a simple font: its Encoding (null when the font has none,
 * e.g. a symbolic TrueType font without /Encoding), its ToUnicode map (null when absent), and
 * whether codes are looked up literally in the font program rather than through the encoding,
 * which the font factories set only for symbolic TrueType fonts.
 */
public class FontEncoding {

	private final Encoding encoding;
	private final ToUnicodeMap toUnicode;
	private final boolean literal;

	public FontEncoding(Encoding encoding, ToUnicodeMap toUnicode, boolean literal) {
		this.encoding = encoding;
		this.toUnicode = toUnicode;
		this.literal = literal;
	}
}
