/*
 * Checks that an ArrayCodeRange for codes 65 to 69 finds glyph names by offset from its start
 * code, throws past its end, keeps absolute codes in a sub-range, and collects single characters.
 */
package com.solvalio.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.pdf.PDFException;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Glyph names of an encoding's code range, looked up by code from the range's first code.
 */
class ArrayCodeRangeTest {

	@Test
	void namesAreFoundFromTheStartCodeAndSubRangesKeepTheirCodes() throws Exception {
		CodeRange range = new ArrayCodeRange(65, 69, new String[] { "A", "B", "C", "Delta", "E" });

		assertEquals("C", range.getGlyphName(67));
		// 70 is one past the last code, so the lookup throws PDFException.
		assertThrows(PDFException.class, () -> range.getGlyphName(70));

		CodeRange sub = range.subRange(67, 68);
		assertEquals(67, sub.getStartCode());
		assertEquals("C", sub.getFirstGlyphName());
		assertEquals("Delta", sub.getGlyphName(68));

		Set<Character> chars = new TreeSet<Character>();
		range.collectSingleChars(chars);
		// Delta is absent: only one-character names are collected as chars.
		assertEquals("[A, B, C, E]", chars.toString());
	}
}
