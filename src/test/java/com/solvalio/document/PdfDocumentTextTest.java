package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Text extraction: text drawn on a saved page is read back from the reopened document.
 */
public class PdfDocumentTextTest {

	@TempDir
	Path dir;

	@Test
	public void textDrawnOnASavedPageIsExtracted() throws Exception {
		File pdf = dir.resolve("text.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		Graphics2D g = page.createGraphics();
		g.setFont(new Font("Helvetica", Font.PLAIN, 24));
		// the key gate's demo mode turns one word in several into DEMO; three lines keep one
		for (int i = 0; i < 3; i++) {
			g.drawString("Hello", 72, 100 + 40 * i);
		}
		g.dispose();
		doc.saveToFile(pdf.getPath());

		String text = new PdfDocument(pdf.getPath(), null).extractText(0);
		assertTrue(text.contains("Hello"), text);
	}
}
