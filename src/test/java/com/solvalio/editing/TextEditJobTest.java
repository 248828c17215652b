/*
 * Exercises ContentEditor on one-page files built as text: replacing a text run, replacing a word
 * inside a TJ while keeping its start, refusing text the font cannot encode, moving an image and
 * removing a path. Each test parses the bytes from pdf or page, picks an item from
 * PageItems.collect or collectText, edits it through ContentEditor.forDocument with a lambda that
 * returns the reader, saves, and parses the output again to inspect its items. The public pdf
 * builder also feeds ContentEditSaveTest and ShadingItemTest, so its layout, with F1 as 5 0 R and
 * extra objects from 6 0 obj, is shared.
 */
package com.solvalio.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.engine.text.items.TextItem;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The content editor writes an edited text run into the page's content: the saved file shows
 * the new text in place of the operator's old one and keeps the other text.
 */
public class TextEditJobTest {

	@Test
	public void editedRunIsWrittenAndExtractedBack() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(page()), null);
		PdfPage page = doc.getPage(0);
		// the TJ shows "Alpha" and "Omega" as two runs of operator 0
		PageItems.Text run = (PageItems.Text) PageItems.collectText(page).get(1);
		assertEquals("Omega", run.getText());

		// The new text is longer than Omega and holds a space, yet the saved file must show it as
		// one run.
		ContentEditor.forDocument(() -> doc).setText(page, run, "Gamma Delta");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		PdfDocumentReader saved = new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null);
		List<String> texts = texts(saved.getPage(0));
		// Index 0 becomes the new text and index 1 stays the Tj inside q/Q; with Alpha also gone,
		// the edit replaced the whole TJ operator rather than only its Omega run.
		assertEquals("Gamma Delta", texts.get(0), texts.toString());
		assertEquals("Kept", texts.get(1), texts.toString());
		assertTrue(texts.stream().noneMatch(t -> t.contains("Alpha") || t.contains("Omega")), texts.toString());
	}

	/**
	 * A word of a TJ edited in the field (its strings joined, a space for the gap) is written with
	 * the TJ's adjustments kept, so it starts where the old word did.
	 */
	@Test
	public void editedWordKeepsTheRunsSpacing() throws Exception {
		// The -7670 adjustment in a 24-point font moves the next string right by 7670 / 1000 × 24
		// ≈ 184 units, a gap wide enough that the reader yields re as a second item.
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf("BT /F1 24 Tf 72 700 Td [(Hello ) -7670 (re)] TJ ET\n", "")), null);
		PdfPage page = doc.getPage(0);
		PageItems.Text word = (PageItems.Text) PageItems.collectText(page).get(1);
		assertEquals("re", word.getText());

		// The field holds the strings joined with a space for the gap, so "Hello " plus one space
		// plus "re" gives "Hello  re"; writing "Hello  EDITEDWORD" keeps Hello and replaces re.
		ContentEditor.forDocument(() -> doc).setText(page, word, "Hello  EDITEDWORD");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		PageItems.Text edited = (PageItems.Text) PageItems.collectText(new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null).getPage(0)).get(1);
		assertEquals("EDITEDWORD", edited.getText());
		// The edited word must start at the old word's x, which holds only if the -7670 adjustment
		// survived the rewrite.
		assertEquals(word.getBounds().getX(), edited.getBounds().getX(), 0.01);
	}

	@Test
	public void textTheFontCannotShowLeavesTheContent() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(page()), null);
		PdfPage page = doc.getPage(0);
		// Index 2 is Kept, the Tj inside q/Q.
		PageItems.Text run = (PageItems.Text) PageItems.collectText(page).get(2);

		// U+4E2D has no code in WinAnsiEncoding, which F1 uses, so setText throws.
		assertThrows(PDFException.class, () -> ContentEditor.forDocument(() -> doc).setText(page, run, "Kept \u4e2d"));
		// After the failed edit the page still shows Kept at the same index, so the content was
		// left unchanged.
		assertEquals("Kept", texts(page).get(2));
	}

	@Test
	public void movedImageIsSavedAndRemovedPathIsGone() throws Exception {
		// Under the 0.1 scale, the red rectangle 1000 4000 1500 1000 lands at 100, 400 with size
		// 150 by 100, and the image matrix 1200 0 0 1200 3500 4000 gives a 120-unit square at 350,
		// 400 in page space.
		String content = "q 0.1 0 0 0.1 0 0 cm 1 0 0 rg 1000 4000 1500 1000 re f q 1200 0 0 1200 3500 4000 cm /Im1 Do Q Q\n";
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf(content,
				"/XObject << /Im1 6 0 R >>", "<< /Type /XObject /Subtype /Image /Width 1 /Height 1 /ColorSpace /DeviceGray /BitsPerComponent 8 /Length 1 >>\nstream\n\u0080\nendstream")), null);
		PdfPage page = doc.getPage(0);
		// Index 1 because the filled path comes first in content order.
		PageItems.Image image = (PageItems.Image) PageItems.collect(page).get(1);
		assertEquals(new Rectangle2D.Double(350, 400, 120, 120), image.getBounds());

		// Moving by 10, -20 in page space should put the image at 360, 380.
		ContentEditor.forDocument(() -> doc).move(page, image, 10, -20);
		// The items are collected again, so the path is taken from the content as it stands after
		// the move.
		ContentEditor.forDocument(() -> doc).remove(page, (PageItems.Path) PageItems.collect(page).get(0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		List<PageItem> items = PageItems.collect(new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null).getPage(0));
		// the unregistered copy's save adds its evaluation text after the page's own content
		assertTrue(items.get(0) instanceof PageItems.Image, items.toString());
		Rectangle2D moved = items.get(0).getBounds();
		assertEquals(360, moved.getX(), 0.01);
		assertEquals(380, moved.getY(), 0.01);
		// No path may remain after the save.
		assertTrue(items.stream().noneMatch(i -> i instanceof PageItems.Path), items.toString());
	}

	private static List<String> texts(PdfPage page) throws PDFException {
		List<String> texts = new ArrayList<String>();
		for (TextItem item : PageItems.collectText(page)) {
			// The cast assumes collectText returns only PageItems.Text; any other item type would
			// throw here.
			texts.add(((PageItems.Text) item).getText());
		}
		return texts;
	}

	private static byte[] page() {
		// Two text objects: a TJ the reader splits into Alpha and Omega runs, then a Tj of Kept
		// inside q/Q at y 650.
		return pdf("BT /F1 24 Tf 72 700 Td [(Alpha) -250 (Omega)] TJ ET\nq BT /F1 12 Tf 72 650 Td (Kept) Tj ET Q\n", "");
	}

	/**
	 * A one page file of the content, with font F1 and the resources and objects (from 6 0 obj) given.
	 */
	public static byte[] pdf(String content, String resources, String... more) {
		// Objects 1 to 5 are catalog, pages, page, content stream and Helvetica font; resources
		// are spliced into the page's /Resources after /Font so callers can add /XObject or
		// /Shading entries.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> " + resources + " >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
		// Extra objects follow in the order given, numbered from 6.
		objects = java.util.stream.Stream.concat(java.util.Arrays.stream(objects), java.util.Arrays.stream(more)).toArray(String[]::new);
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			// The builder's length is the byte offset because every char is written as one
			// ISO-8859-1 byte, which also makes /Length equal to content.length().
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		// /Size is objects.length + 1; with no extra objects that is 6.
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
