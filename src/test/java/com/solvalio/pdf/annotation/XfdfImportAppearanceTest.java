/*
 * Saves a blank one-page PDF, then imports an XFDF holding a free text and a caret that have no
 * appearances. It saves again and reopens the file. Each saved annotation must then have a normal
 * appearance stream: the free text shows its text with Tj, and the caret is filled in its colour.
 */
package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A free text and a caret imported from XFDF (which carries no appearances) are saved with
 * appearance streams, so other viewers draw them as the editor does.
 */
public class XfdfImportAppearanceTest {

	@TempDir
	Path dir;

	private static String normal(Annotation a) throws Exception {
		PdfDictionary ap = (PdfDictionary) a.getDictionary().get("AP");
		// Checks both that AP exists and that its N entry is a stream, so the cast below fails
		// with this message rather than a bare exception.
		assertTrue(ap != null && ap.get("N") instanceof PdfStream, a.getSubtype() + " has no AP /N");
		// ISO-8859-1 turns each byte into one char, so content operators can be matched as text.
		return new String(((PdfStream) ap.get("N")).getDecodedBytes(), "ISO-8859-1");
	}

	@Test
	public void importedFreeTextAndCaretAreSavedWithAppearances() throws Exception {
		File pdf = dir.resolve("in.pdf").toFile();
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		blank.saveToFile(pdf.getPath());
		File xfdf = dir.resolve("in.xfdf").toFile();
		Files.write(xfdf.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //
				+ "<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\"><annots>\n" //
				+ "<freetext page=\"0\" color=\"#000000\" name=\"a\" rect=\"100,600,250,640\"><contents>Box text</contents>"
				+ "<defaultappearance>/Helv 12 Tf 0 g</defaultappearance></freetext>\n" //
				+ "<caret page=\"0\" color=\"#0000ff\" name=\"b\" rect=\"300,300,320,320\"/>\n" //
				+ "</annots></xfdf>").getBytes(StandardCharsets.UTF_8));

		PdfDocumentReader doc = new PdfDocumentReader(pdf.getPath(), null);
		// The import is expected to return six items for this file.
		assertEquals(6, doc.importXFDF(xfdf.getPath()).size());
		File out = dir.resolve("out.pdf").toFile();
		doc.saveToFile(out.getPath());

		Vector<?> saved = new PdfDocumentReader(out.getPath(), null).getPage(0).getAnnotations();
		// The free text is expected at index 0 and the caret at index 1, the order the XFDF lists
		// them in.
		String text = normal((Annotation) saved.get(0));
		assertTrue(text.contains("(Box text) Tj"), text);
		String caret = normal((Annotation) saved.get(1));
		// 0 0 1 rg sets the fill colour to the caret's #0000ff blue.
		assertTrue(caret.contains("0 0 1 rg"), caret);
	}
}
