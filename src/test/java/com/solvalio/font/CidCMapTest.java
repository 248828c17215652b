/*
 * Parses a small CID CMap from text, with a two-byte code space 0000 to FFFF and one cidrange that
 * maps codes 0x10 to 0x12 onto CIDs 100 to 102. The tests then check forward mapping, decoding of
 * byte strings, reverse lookup, splitting bytes into codes and the writing direction.
 */
package com.solvalio.font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A CID CMap with a two-byte code space: code to CID through a cidrange, and back.
 */
class CidCMapTest {

	private static final String CMAP = "/CIDInit /ProcSet findresource begin\n"
			+ "12 dict begin begincmap\n"
			+ "/CMapName /Test-H def\n"
			+ "1 begincodespacerange <0000> <FFFF> endcodespacerange\n"
			+ "1 begincidrange <0010> <0012> 100 endcidrange\n"
			+ "endcmap CMapName currentdict /CMap defineresource pop end end\n";

	@Test
	void mapsCodesToCidsAndBack() throws Exception {
		CidCMap map = new CidCMap(new ByteArrayInputStream(CMAP.getBytes(StandardCharsets.ISO_8859_1)), 0);

		// 0x11 is one past the range start 0x10, so it maps to 100 + 1 = 101.
		assertEquals(Integer.valueOf(101), map.mapCode(0x11));
		// The four bytes read as two big-endian codes, 0x0010 and 0x0012, giving CIDs 100 and 102.
		assertArrayEquals(new char[] { 100, 102 }, map.decodeToChars(new byte[] { 0, 0x10, 0, 0x12 }));
		// CID 102 is 100 + 2, so its code is 0x10 + 2 = 0x12.
		assertEquals(Long.valueOf(0x12), map.reverseLookup((char) 102));

		// outside the cidrange: CID 0 one way, no code the other
		assertEquals(Integer.valueOf(0), map.mapCode(0x13));
		assertNull(map.reverseLookup((char) 99));
	}

	@Test
	void splitsATrailingShortCodeAndStaysHorizontal() throws Exception {
		CidCMap map = new CidCMap(new ByteArrayInputStream(CMAP.getBytes(StandardCharsets.ISO_8859_1)), 0);

		// The first two bytes form the full code 0x0010; the one byte left over is returned on its
		// own rather than dropped.
		List<byte[]> codes = map.splitCodes(new byte[] { 0, 0x10, 0x11 });
		assertEquals(2, codes.size());
		assertArrayEquals(new byte[] { 0, 0x10 }, codes.get(0));
		assertArrayEquals(new byte[] { 0x11 }, codes.get(1));
		// CMAP sets no /WMode, so the map is horizontal.
		assertFalse(map.isVertical());
	}
}
