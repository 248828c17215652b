package com.solvalio.text.font.encoding;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of a simple font: one byte per character code, each code mapped to a character
 * by a named encoding of the PDF specification (StandardEncoding, WinAnsiEncoding, ...).
 */
public class Encoding {

	private final com.solvalio.graphics.font.encoding.Encoding table;

	/**
	 * @param name the name of the encoding; an unknown name gives StandardEncoding
	 */
	public Encoding(String name) {
		com.solvalio.graphics.font.encoding.Encoding named = com.solvalio.graphics.font.encoding.Encoding.forName(name);
		table = named != null ? named : com.solvalio.graphics.font.encoding.Encoding.forName("StandardEncoding"); //$NON-NLS-1$
	}

	public String getName() {
		return table.getName();
	}

	/**
	 * The codes of the bytes of a shown string: one code per byte.
	 */
	public CharCodes toCodes(byte[] input) {
		char[] codes = new char[input.length];
		for (int i = 0; i < input.length; i++) {
			codes[i] = (char) (input[i] & 0xff);
		}
		return new CharCodes(codes, true);
	}

	/**
	 * The codes of a text; characters the encoding lacks are left out, and the result is then
	 * not valid.
	 */
	public CharCodes toCodes(String input) {
		String codes = table.encode(input, false);
		return new CharCodes(codes.toCharArray(), table.encode(input, true) != null);
	}

	/**
	 * The text as bytes of its codes.
	 *
	 * @param strict true to give null when a character has no code; otherwise it is left out
	 */
	public byte[] encode(String text, boolean strict) {
		String codes = table.encode(text, strict);
		return codes == null ? null : codes.getBytes(StandardCharsets.ISO_8859_1);
	}
}
