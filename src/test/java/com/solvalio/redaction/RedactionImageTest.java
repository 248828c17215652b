package com.solvalio.redaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.editing.TextEditJobTest;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.render.image.PdfImage;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Applying a redaction mark over part of an image takes the covered pixels out of the image data:
 * they are painted in the mark's fill, the others and the text beside stay.
 */
public class RedactionImageTest {

	/** A 10 x 10 red image on 200..300 x 500..600, "Alpha Omega" at (72, 700). */
	private static PdfDocumentReader imagePage() throws Exception {
		StringBuilder red = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			red.append("\u00ff\u0000\u0000");
		}
		String content = "q 100 0 0 100 200 500 cm /Im1 Do Q\nBT /F1 24 Tf 72 700 Td (Alpha Omega) Tj ET\n";
		String image = "<< /Type /XObject /Subtype /Image /Width 10 /Height 10 /ColorSpace /DeviceRGB /BitsPerComponent 8 /Length 300 >>\nstream\n"
				+ red + "\nendstream";
		return new PdfDocumentReader(new ByteArrayInputStream(TextEditJobTest.pdf(content, "/XObject << /Im1 6 0 R >>", image)), null);
	}

	/** Marks the area (PDF user space), applies it, saves and reads the file again. */
	private static PdfDocumentReader redacted(Rectangle2D area) throws Exception {
		PdfDocumentReader doc = imagePage();
		PdfPage page = doc.getPage(0);
		page.addAnnotation(new RedactAnnotation(page.getPageHeight(), (ResourceContext) doc.getContentSource(),
				new Rectangle2D.Double(area.getX(), 792 - area.getMaxY(), area.getWidth(), area.getHeight())));
		assertTrue(RedactionApplier.applyToPage(doc, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		return new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null);
	}

	private static PdfDictionary pageDict(PdfDocumentReader doc) {
		return PdfDocumentReader.getPageDictionary(doc.getPage(0));
	}

	@Test
	public void coveredPixelsLeaveTheImageData() throws Exception {
		// the left 40 points of the image (4 pixel columns) and none of the text
		PdfDocumentReader saved = redacted(new Rectangle2D.Double(180, 480, 60, 140));
		PageResources resources = new PageResources(pageDict(saved));
		PdfStream stream = (PdfStream) resources.findXObject("Im1");
		BufferedImage img = new PdfImage(stream, resources, new DocumentContext(null)).getImage();
		assertEquals(10, img.getWidth());
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				assertEquals(x < 4 ? 0xff000000 : 0xffff0000, img.getRGB(x, y), x + "," + y);
			}
		}
		assertTrue(saved.extractText(0).contains("Alpha Omega"));
	}

	@Test
	public void fullyCoveredImageIsNotDrawn() throws Exception {
		PdfDocumentReader saved = redacted(new Rectangle2D.Double(190, 490, 120, 120));
		// the redaction puts the page's content into its first stream
		byte[] content = ((PdfStream) ((PdfArray) pageDict(saved).get("Contents")).get(0)).getDecodedBytes();
		String text = new String(content, StandardCharsets.ISO_8859_1);
		assertFalse(text.contains("Do"), text);
		assertTrue(text.contains("Alpha Omega"), text);
	}

	@Test
	public void clearPartOfAnImageMaskStaysClear() throws Exception {
		// a 10 x 10 image mask on 200..300 x 500..600: columns 0-7 painted, 8 and 9 clear
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			rows.append("\u0000\u00ff");
		}
		String content = "q 100 0 0 100 200 500 cm /Im1 Do Q\n";
		String image = "<< /Type /XObject /Subtype /Image /Width 10 /Height 10 /ImageMask true /BitsPerComponent 1 /Length 20 >>\nstream\n"
				+ rows + "\nendstream";
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(TextEditJobTest.pdf(content, "/XObject << /Im1 6 0 R >>", image)), null);
		PdfPage page = doc.getPage(0);
		// the left 40 points of the image (4 pixel columns)
		page.addAnnotation(new RedactAnnotation(page.getPageHeight(), (ResourceContext) doc.getContentSource(),
				new Rectangle2D.Double(180, 792 - 620, 60, 140)));
		assertTrue(RedactionApplier.applyToPage(doc, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		PdfDocumentReader saved = new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null);
		PageResources resources = new PageResources(pageDict(saved));
		BufferedImage img = new PdfImage((PdfStream) resources.findXObject("Im1"), resources, new DocumentContext(null)).getImage();
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				assertEquals(x < 8 ? 0xff : 0, img.getRGB(x, y) >>> 24, x + "," + y);
			}
		}
	}
}
