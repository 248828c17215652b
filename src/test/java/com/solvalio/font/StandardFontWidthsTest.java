/*
 * Checks that a Type1 Helvetica font dictionary without /Widths, created through FontLibrary,
 * measures characters with the standard font's own metrics: the five widths of Hello sum to 2278.
 */
package com.solvalio.font;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.render.font.FontLibrary;

class StandardFontWidthsTest {

	@Test
	void standardFontWithoutWidthsIsMeasuredWithItsAfmWidths() throws Exception {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Font"));
		dict.put("Subtype", new PdfName("Type1"));
		dict.put("BaseFont", new PdfName("Helvetica"));
		dict.put("Encoding", new PdfName("WinAnsiEncoding"));
		// The dictionary has no /Widths, /FirstChar or /FontDescriptor, so every width must come
		// from the built-in metrics.
		FontBase font = FontLibrary.createFont(dict, 1000f, null, null);

		double width = 0;
		for (char c : "Hello".toCharArray())
			width += font.getCharWidth(c);
		// Helvetica.afm: H 722, e 556, l 222, l 222, o 556
		assertEquals(2278, width, 1e-6);
	}
}
