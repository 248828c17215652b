/*
 * Checks that WinAnsiEncoding maps the Euro to 0x80 and that a clone given a new mapping changes
 * without altering its base, plus GlyphList's lookup of a suffixed glyph name.
 */
package com.solvalio.graphics.font.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class EncodingTest {

	@Test
	void winAnsiEuroAndDifferencesOverACloneOfTheBase() {
		Encoding winAnsi = Encoding.forName("WinAnsiEncoding");
		assertEquals("\u0080", winAnsi.encode("\u20AC", true));
		assertNull(winAnsi.encode("\u0141", true));

		Encoding delta = winAnsi.clone();
		// Code 0x41 is remapped to the glyph uni0141, so Ł encodes as A in the clone only.
		delta.setMapping(0x41, (char) GlyphList.getUnicode("uni0141").intValue(), "uni0141");
		assertEquals("A", delta.encode("\u0141", true));
		assertNull(winAnsi.encode("\u0141", true));
		// The .sc suffix is ignored, so eacute.sc resolves to U+00E9.
		assertEquals(Integer.valueOf(0x00E9), GlyphList.getUnicode("eacute.sc"));
	}
}
