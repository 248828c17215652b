package com.solvalio.redaction;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

/**
 * Applying a redaction mark takes the glyphs under it out of the page's content and leaves the
 * others.
 */
public class RedactionJobTest {

	@Test
	public void redactionRemovesOnlyTheCoveredGlyphs() throws Exception {
		// "Alpha Omega" in one Tj, Helvetica 24 at (72, 700): Alpha ends near x 133, Omega starts
		// near x 140
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoWordPage()), null);
		PdfPage page = doc.getPage(0);
		RedactAnnotation mark = new RedactAnnotation(page.getPageHeight(), (ResourceContext) doc.getContentSource(),
				new Rectangle2D.Double(70, 792 - 724, 64, 32));
		page.addAnnotation(mark);

		assertTrue(RedactionApplier.applyToPage(doc, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		PdfDocumentReader saved = new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null);
		String text = saved.extractText(0);
		assertFalse(text.contains("Alpha"), text);
		assertTrue(text.contains("Omega"), text);
		assertFalse(saved.hasUnappliedRedactions());
		// nor does any stream of the saved file keep the removed word
		assertFalse(streamText(out.toByteArray()).contains("Alpha"));
	}

	/**
	 * The data of all streams of a file, inflated where it is deflated.
	 */
	private static String streamText(byte[] pdf) throws Exception {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL).matcher(new String(pdf, StandardCharsets.ISO_8859_1));
		while (m.find()) {
			byte[] data = m.group(1).getBytes(StandardCharsets.ISO_8859_1);
			try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
				data = in.readAllBytes();
			} catch (IOException e) {
				// not deflated
			}
			sb.append(new String(data, StandardCharsets.ISO_8859_1));
		}
		return sb.toString();
	}

	private static byte[] twoWordPage() {
		String content = "BT /F1 24 Tf 72 700 Td (Alpha Omega) Tj ET\n";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
