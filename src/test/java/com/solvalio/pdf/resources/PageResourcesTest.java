/*
 * Checks that rewriting a page's content stream with a rename table replaces each renamed operand
 * name and leaves every other name and the text as they were. The table is keyed first by resource
 * type and then by old name.
 */
package com.solvalio.pdf.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfStream;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * Resources merged from another page under new names: the page's content must name them as
 * resources again, with their slash.
 */
class PageResourcesTest {

	@Test
	void renamedResourcesKeepTheirNameSlashInTheContent() throws Exception {
		PdfStream content = new PdfStream();
		// The content names a font, an image XObject and a graphics state. Only the first two are
		// renamed below, so /GS1 must come out unchanged.
		content.setData("BT /F1 12 Tf (Hi) Tj ET /Im1 Do /GS1 gs".getBytes(StandardCharsets.ISO_8859_1));
		Hashtable<String, Hashtable<String, String>> renamed = new Hashtable<>();
		Hashtable<String, String> fonts = new Hashtable<>();
		fonts.put("F1", "F1_1");
		renamed.put("Font", fonts);
		Hashtable<String, String> xobjects = new Hashtable<>();
		xobjects.put("Im1", "Im1_2");
		renamed.put("XObject", xobjects);

		// ISO_8859_1 maps each byte to one char and back, so the string comparison is byte-exact.
		String rewritten = new String(PageResources.rewriteContentStream(renamed, content), StandardCharsets.ISO_8859_1);
		// F1 becomes F1_1 and Im1 becomes Im1_2, each keeping its slash. The string (Hi) and the
		// operators stay as written.
		assertEquals("BT /F1_1 12 Tf (Hi) Tj ET /Im1_2 Do /GS1 gs", rewritten);
	}
}
