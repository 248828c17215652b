/*
 * Parses a ToUnicode CMap holding one bfchar, a bfrange with a single destination and a bfrange
 * with an array of destinations, then checks lookup in both directions. toUnicode with true
 * returns null when any code lacks a mapping, while false passes unmapped codes through;
 * encodeString writes a space for a character no code maps to.
 */
package com.solvalio.font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Reading a ToUnicode CMap: single codes, ranges, and the strict lookup of unmapped codes.
 */
class ToUnicodeMapTest {

	private static final String CMAP = "/CIDInit /ProcSet findresource begin\n"
			+ "12 dict begin begincmap\n"
			+ "/CMapName /Test-UCS def\n"
			+ "1 begincodespacerange <0000> <FFFF> endcodespacerange\n"
			+ "1 beginbfchar <0003> <0041> endbfchar\n"
			+ "2 beginbfrange <0010> <0011> <D835DC00>\n"
			+ "<0020> <0021> [<0062> <00630064>] endbfrange\n"
			+ "endcmap CMapName currentdict /CMap defineresource pop end end\n";

	@Test
	void mapsCharsRangesAndSurrogates() throws Exception {
		ToUnicodeMap map = new ToUnicodeMap(new ByteArrayInputStream(CMAP.getBytes(StandardCharsets.ISO_8859_1)));

		assertEquals("A", map.toUnicode(new char[] { 3 }, true));
		// a range steps the last UTF-16 unit of its destination: U+1D400, then U+1D401
		assertEquals(new String(Character.toChars(0x1D400)) + new String(Character.toChars(0x1D401)),
				map.toUnicode(new char[] { 0x10, 0x11 }, true));
		// The array form gives each code its own string: 0x20 becomes b and 0x21 the two chars cd.
		assertEquals("bcd", map.toUnicode(new char[] { 0x20, 0x21 }, true));
		// encode reverses the bfchar, turning A back into code 3.
		assertArrayEquals(new char[] { 3 }, map.encode('A', true));

		assertNull(map.toUnicode(new char[] { 3, 0x12 }, true));
		// With strict lookup off, the unmapped 0x12 passes through as itself.
		assertEquals("A\u0012", map.toUnicode(new char[] { 3, 0x12 }, false));
	}

	@Test
	void encodesAnUnmappedCharAsASpace() throws Exception {
		ToUnicodeMap map = new ToUnicodeMap(new ByteArrayInputStream(CMAP.getBytes(StandardCharsets.ISO_8859_1)));

		// Z has no code in the map, so it is written as a space.
		assertArrayEquals(new char[] { 3, ' ' }, map.encodeString("AZ", false));
	}
}
