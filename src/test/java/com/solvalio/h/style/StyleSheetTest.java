/*
 * Checks that a Word 2007 package without a theme part still lays out to PDF. The test copies the
 * package from WordToPdfTest.docx entry by entry, leaving out word/theme/theme1.xml and deleting
 * every Relationship or Override element that mentions theme. It then converts the result with
 * WordDocument.saveAsPDF and looks for the text on page 0.
 */
package com.solvalio.h.style;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.word.WordDocument;
import com.solvalio.word.WordToPdfTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The styles of a Word 2007 file laid out to PDF.
 */
public class StyleSheetTest {

	@Test
	public void docxWithoutAThemePartIsLaidOut() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(WordToPdfTest.docx("Hello without theme")));
				ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				if (!entry.getName().equals("word/theme/theme1.xml")) {
					zip.putNextEntry(new ZipEntry(entry.getName()));
					// Drops self-closing Relationship and Override tags whose attributes contain
					// theme, so no part still points at the removed file.
					zip.write(xml.replaceAll("<(Relationship|Override) [^>]*theme[^>]*/>", "").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new WordDocument(bytes.toByteArray()).saveAsPDF(pdf);

		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf.toByteArray()), null);
		assertTrue(doc.extractText(0).contains("without theme"));
	}
}
