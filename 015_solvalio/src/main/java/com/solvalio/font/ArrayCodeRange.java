/*
 * Stores glyph names for a contiguous run of codes in one array, where the name for code c sits at
 * index c - startCode; lookups, sub-ranges and the single-character scan all rely on that offset.
 */
package com.solvalio.font;

import com.solvalio.pdf.PDFException;

import java.util.Set;

public class ArrayCodeRange extends CodeRange {
	
	/** 
	 * The first code for which a glyph name is defined
	 */
	private long startCode = -1;
	
	/** 
	 * The last code for which a glyph name is defined
	 */
	private long endCode = -1;
	
	private String[] glyphNames;

	public ArrayCodeRange(long startCode, long endCode, String[] glyphNames) {
		this.startCode = startCode;
		this.endCode = endCode;
		this.glyphNames = glyphNames;
	}

	@Override
	public long getStartCode() {
		return startCode;
	}

	@Override
	public long getEndCode() {
		return endCode;
	}
	
	@Override
	public CodeRange subRange(long startCode, long endCode) {
		// The new range gets its own array holding only the requested codes: for a range 32..126,
		// subRange(65, 70) makes a 6-element array copied from index 33 of this one.
		String []newGlyphNames = new String[(int) (endCode - startCode + 1L)];
		System.arraycopy(glyphNames, (int) (startCode - this.startCode), newGlyphNames, 0, newGlyphNames.length);
		return new ArrayCodeRange(startCode, endCode, newGlyphNames);
	}

	@Override
	public String getFirstGlyphName() {
		return glyphNames[0];
	}
	
	@Override
	public String getGlyphName(long gc) throws PDFException {
		if (gc < startCode || gc > endCode) {
			throw new PDFException("Code is out of range: " + gc + " vs " + startCode + " -> " + endCode); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return glyphNames[(int) (gc - startCode)];
	}

	@Override
	public void collectSingleChars(Set<Character> chars) {
		for (long gc = startCode; gc <= endCode; ++gc) {
			// Only glyph names exactly one character long contribute, each adding that single
			// character to the caller's set.
			if (glyphNames[(int) (gc - startCode)].length() == 1) {
				chars.add(Character.valueOf(glyphNames[(int) (gc - startCode)].charAt(0)));
			}
		}
	}
}
