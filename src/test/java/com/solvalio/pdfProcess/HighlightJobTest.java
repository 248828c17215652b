/*
 * Writes a single Helvetica text line to a temporary file and finds each "of" among the page's
 * text positions. For each one, it adds a yellow Highlight built from that word's quadrilateral,
 * then saves. The saved file is reopened, and its highlights are compared with the recorded
 * quadrilaterals. The hits vector links the two halves: saved highlight i is checked against hit
 * i, so the check depends on the highlights coming back in the order they were added.
 */
package com.solvalio.pdfProcess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfPage;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotation.HighlightAnnotation;
import com.solvalio.pdf.annotations.TextMarkup;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The highlight job of galveVio_2 through PDFDocument: the hits of a word on a page get a yellow
 * Highlight each, over their quadrilaterals, and the saved file holds them.
 */
class HighlightJobTest {

	/**
	 * The xref header "0 6" and /Size 6 are fixed at five objects plus the free entry, so adding
	 * an object means changing both. Each offset is taken from sb.length() just before its object
	 * is appended.
	 */
	private static byte[] pdf() {
		// "of" stands alone three times in this text: "Proof of", "out of" and "One of". The exact
		// equals test below leaves out "Proof" and "offers".
		String text = "BT /F1 14 Tf 72 720 Td (Proof of concept, out of the box. One of many offers.) Tj ET";
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void eachHitGetsAHighlightOverItsQuadrilateralInTheSavedFile(@TempDir File dir) throws Exception {
		File in = new File(dir, "test.pdf");
		File out = new File(dir, "output.pdf");
		Files.write(in.toPath(), pdf());

		PDFDocument doc = new PDFDocument(in.getPath(), null);
		PdfPage page = doc.getPage(0);
		Vector<Point2D[]> hits = new Vector<Point2D[]>();
		// The argument lists a space, a period and a comma; only positions whose text is exactly
		// "of" become hits.
		for (TextPosition pos : page.findTextPositions(" .,")) {
			if (pos.getText().equals("of")) {
				hits.add(pos.getQuadrilateral());
				// Each markup gets its own one-element list, so each hit becomes a separate
				// annotation.
				Vector<Point2D[]> quadList = new Vector<Point2D[]>();
				quadList.add(pos.getQuadrilateral());
				TextMarkup markup = doc.getAnnotationFactory().createTextMarkup("Test Markup", quadList, "Highlight");
				markup.setColor(Color.yellow);
				page.addAnnotation(markup);
			}
		}
		assertEquals(3, hits.size());
		doc.saveDocument(out.getPath());

		Vector saved = new PDFDocument(out.getPath(), null).getPage(0).getAnnotations();
		Vector<HighlightAnnotation> marks = new Vector<HighlightAnnotation>();
		// Annotations other than highlights are skipped, so they do not shift the index matching
		// against hits.
		for (Object a : saved) {
			if (a instanceof HighlightAnnotation) {
				marks.add((HighlightAnnotation) a);
			}
		}
		assertEquals(3, marks.size());
		for (int i = 0; i < marks.size(); i++) {
			HighlightAnnotation mark = marks.get(i);
			assertEquals("Highlight", mark.getSubtype());
			assertEquals(Color.yellow, mark.getColor());
			PdfArray quad = (PdfArray) mark.getDictionary().get("QuadPoints");
			PdfArray rect = (PdfArray) mark.getDictionary().get("Rect");
			Point2D[] hit = hits.get(i);
			// QuadPoints stores the four points as x,y pairs, so point j is at entries 2j and
			// 2j+1; for j = 3, that is entries 6 and 7.
			for (int j = 0; j < 4; j++) {
				assertEquals(hit[j].getX(), ColorUtil.toDouble(quad.get(2 * j)), 0.01);
				assertEquals(hit[j].getY(), ColorUtil.toDouble(quad.get(2 * j + 1)), 0.01);
				// The Rect is in PDF space, around the quadrilateral on the text line.
				assertTrue(hit[j].getX() >= ColorUtil.toDouble(rect.get(0)) - 0.01 && hit[j].getX() <= ColorUtil.toDouble(rect.get(2)) + 0.01);
				assertTrue(hit[j].getY() >= ColorUtil.toDouble(rect.get(1)) - 0.01 && hit[j].getY() <= ColorUtil.toDouble(rect.get(3)) + 0.01);
			}
			// The text is set at y 720 in 14-point type, so a Rect bottom above 690 and a top
			// below 750 place the highlight on that line.
			assertTrue(ColorUtil.toDouble(rect.get(1)) > 690 && ColorUtil.toDouble(rect.get(3)) < 750);
		}
	}
}
