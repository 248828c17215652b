package com.solvalio.text.font.encoding;

/**
 * The character codes of a text in a font's encoding, one char per code, and whether every
 * character had a code.
 */
public class CharCodes {

	private final char[] codes;
	private final boolean valid;

	public CharCodes(char[] codes, boolean valid) {
		this.codes = codes;
		this.valid = valid;
	}

	public char[] getCodes() {
		return codes;
	}

	public int length() {
		return codes.length;
	}

	/**
	 * @return false when a character of the text had no code and was left out.
	 */
	public boolean isValid() {
		return valid;
	}
}
