/*
 * Round-trip checks on a redaction mark. marked() writes a blank letter page to a temporary file,
 * reopens it with PdfDocumentReader and adds a mark whose appearance has been rebuilt and drawn.
 * Each test then either saves that document or reads the mark's dictionary directly. Saved bytes
 * are read back through a new PdfDocumentReader, or as ISO-8859-1 text so that each byte is one
 * char and keys can be searched as strings.
 */
package com.solvalio.redaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A redaction mark in the saved file: its appearance streams are objects of their own, and once
 * applied nothing of it is left in the file.
 */
public class RedactionSavedFileTest {

	/**
	 * JUnit gives each test its own directory, so the page.pdf that marked() writes is not shared
	 * between tests.
	 */
	@TempDir
	Path dir;

	/** A page with a redaction mark, as the mark tool adds it and the page view draws it. */
	private PdfDocumentReader marked() throws Exception {
		File pdf = dir.resolve("page.pdf").toFile(); //$NON-NLS-1$
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		blank.saveToFile(pdf.getPath());
		PdfDocumentReader doc = new PdfDocumentReader(pdf.getPath(), null);
		PdfPage page = doc.getPage(0);
		// The mark is built on the reopened file rather than the blank PdfDocument, so its
		// resources come from the reader's content source.
		RedactAnnotation mark = new RedactAnnotation((ResourceContext) doc.getContentSource(), new Rectangle2D.Double(72, 80, 120, 30));
		mark.rebuildAppearance();
		page.addAnnotation(mark);
		// The 200 by 100 image is never read again; only the drawing call on the mark counts here.
		mark.drawAppearance(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).createGraphics());
		return doc;
	}

	private static byte[] save(PdfDocumentReader doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		return out.toByteArray();
	}

	@Test
	public void markAppearanceIsSavedAsAnObjectOfItsOwn() throws Exception {
		PdfDocumentReader saved = new PdfDocumentReader(new ByteArrayInputStream(save(marked())), null);
		assertEquals(1, saved.getPage(0).getAnnotations().size());
		PdfDictionary mark = ((Annotation) saved.getPage(0).getAnnotations().get(0)).getDictionary();
		PdfDictionary ap = (PdfDictionary) mark.get("AP"); //$NON-NLS-1$
		// getRaw returns the stored entry, so a PdfReference means each of the normal, rollover
		// and down appearances was written as an indirect object; get resolves it to the stream
		// itself.
		for (String key : new String[] { "N", "R", "D" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(ap.getRaw(key) instanceof PdfReference, key);
			assertTrue(ap.get(key) instanceof PdfStream, key);
		}
		assertTrue(mark.getRaw("RO") instanceof PdfReference); //$NON-NLS-1$
	}

	@Test
	public void overlayTextWiderThanTheMarkKeepsEachOfItsLines() throws Exception {
		PdfDocumentReader doc = marked();
		// The mark is twice as tall as the first one, at 60 points, and it is never added to a
		// page, so its R appearance is read straight from its dictionary.
		RedactAnnotation mark = new RedactAnnotation((ResourceContext) doc.getContentSource(), new Rectangle2D.Double(72, 80, 120, 60));
		mark.setDefaultAppearance("Helvetica", 12); //$NON-NLS-1$
		mark.setOverlayText("Withheld under the terms of the agreement"); //$NON-NLS-1$
		mark.updateShape();
		mark.createAppearance();
		PdfStream overlay = (PdfStream) ((PdfDictionary) mark.getDictionary().get("AP")).get("R"); //$NON-NLS-1$ //$NON-NLS-2$
		String content = new String(overlay.getDecodedBytes(), StandardCharsets.ISO_8859_1);
		// Parts minus one counts the Tj operators: "a Tj b Tj c" splits into three parts and
		// passes, so the text must come out as exactly two shown lines.
		assertEquals(2, content.split(" Tj").length - 1, content); //$NON-NLS-1$
	}

	@Test
	public void appliedMarkIsGoneFromTheSavedFile() throws Exception {
		PdfDocumentReader doc = marked();
		assertTrue(RedactionApplier.applyToPage(doc, 0));
		String file = new String(save(doc), StandardCharsets.ISO_8859_1);
		assertFalse(file.contains("/Redact"), file); //$NON-NLS-1$
	}
}
