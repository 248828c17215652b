package com.solvalio.font;

import com.solvalio.pdf.PDFException;

import java.util.Set;

/**
 * A run of consecutive character codes, startCode to endCode inclusive, each with a glyph name.
 */
public abstract class CodeRange {

	public abstract long getStartCode();

	public abstract long getEndCode();

	/**
	 * The part of this range from startCode to endCode, both inside this range.
	 */
	public abstract CodeRange subRange(long startCode, long endCode);

	public abstract String getFirstGlyphName();

	/**
	 * @throws PDFException when the code is outside the range
	 */
	public abstract String getGlyphName(long gc) throws PDFException;

	/**
	 * Adds the characters of the glyph names that are one character long.
	 */
	public abstract void collectSingleChars(Set<Character> chars);
}
