/*
 * Feeds ASCII bytes through a PeekableInputStream and calls PdfObjectParser.parseObject once per
 * token. The Java type of each result carries the meaning: Integer for whole numbers, Double for
 * numbers with a point, String for braces, brackets and names, and an EofMarker once the input is
 * used up.
 */
package com.solvalio.pdf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.io.PeekableInputStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tokens of a content stream: numbers without an integer part, comments, braces and the end.
 */
class PdfObjectParserTest {

	@Test
	void readsSignedFractionsCommentsAndBraces() throws Exception {
		PdfObjectParser parser = new PdfObjectParser();
		PdfByteReader in = new PeekableInputStream(new ByteArrayInputStream(
				"-.5 % a comment\r\n 42 .25 -7 {/Name} 3.".getBytes(StandardCharsets.US_ASCII)));

		// "-.5" has no digit before the point and still reads as -0.5. The comment from % to the
		// CR LF is skipped, so the next token is 42.
		assertEquals(-0.5, ((Double) parser.parseObject(in)).doubleValue(), 1e-9);
		assertEquals(Integer.valueOf(42), parser.parseObject(in));
		assertEquals(0.25, ((Double) parser.parseObject(in)).doubleValue(), 1e-9);
		assertEquals(Integer.valueOf(-7), parser.parseObject(in));
		assertEquals("{", parser.parseObject(in));
		assertEquals("/Name", parser.parseObject(in));
		assertEquals("}", parser.parseObject(in));
		// "3." has a point with no digits after it and is still returned as the Double 3.0.
		assertEquals(3.0, ((Double) parser.parseObject(in)).doubleValue(), 1e-9);
		assertTrue(parser.parseObject(in) instanceof PdfObjectParser.EofMarker);
	}

	@Test
	void readsArrayBracketApartFromItsFirstElement() throws Exception {
		PdfObjectParser parser = new PdfObjectParser();
		PdfByteReader in = new PeekableInputStream(new ByteArrayInputStream(
				"[1 2]".getBytes(StandardCharsets.US_ASCII)));

		// The bracket is returned as its own String token, not joined with the 1 that follows it.
		assertEquals("[", parser.parseObject(in));
		assertEquals(Integer.valueOf(1), parser.parseObject(in));
		assertEquals(Integer.valueOf(2), parser.parseObject(in));
		assertEquals("]", parser.parseObject(in));
	}
}
