/*
 * Builds two font descriptor dictionaries by hand and checks what FontDescriptor reads from them:
 * the symbolic flag, whether a program is embedded, which FontFile entry holds it, the font name,
 * and MissingWidth both when absent and when set to zero.
 */
package com.solvalio.graphics.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;

import org.junit.jupiter.api.Test;

/**
 * The font loaders pick the embedded program, the symbolic encoding and the missing width from
 * the descriptor.
 */
class FontDescriptorTest {

	@Test
	void symbolicBitEmbeddedProgramAndAbsentMissingWidth() throws Exception {
		PdfStream program = new PdfStream();
		PdfDictionary dict = new PdfDictionary();
		dict.put("FontName", new PdfName("ABCDEF+Symbol"));
		// 4 | 2 = 6 sets the Symbolic flag (4) and the Serif flag (2).
		dict.put("Flags", new PdfInteger(4 | 2));
		dict.put("FontFile2", program);

		FontDescriptor fd = new FontDescriptor(dict);
		assertTrue(fd.isSymbolic());
		assertTrue(fd.isEmbedded());
		assertSame(program, fd.getFontFile2());
		assertNull(fd.getFontFile());
		// Without /MissingWidth the getter reports -1, which tells it apart from the explicit 0
		// below.
		assertEquals(-1, fd.getMissingWidth());
		assertEquals("ABCDEF+Symbol", fd.getFontName());

		PdfDictionary plain = new PdfDictionary();
		// 32 is the Nonsymbolic flag, and no FontFile entry is given, so the descriptor is neither
		// symbolic nor embedded.
		plain.put("Flags", new PdfInteger(32));
		plain.put("MissingWidth", new PdfInteger(0));
		FontDescriptor nonSymbolic = new FontDescriptor(plain);
		assertFalse(nonSymbolic.isSymbolic());
		assertFalse(nonSymbolic.isEmbedded());
		assertEquals(0, nonSymbolic.getMissingWidth());
	}
}
