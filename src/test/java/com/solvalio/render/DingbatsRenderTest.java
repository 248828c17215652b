package com.solvalio.render;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.solvalio.document.PdfDocument;

/**
 * A standard 14 font that is not embedded: ZapfDingbats code "4" is its check mark (a20), drawn
 * with the substitute font's U+2714, not the digit the same code gives in Helvetica.
 */
public class DingbatsRenderTest {

	@Test
	public void zapfDingbatsFourIsDrawnAsCheckMarkNotDigit() throws Exception {
		BufferedImage check = render("ZapfDingbats");
		BufferedImage digit = render("Helvetica");
		int differing = 0;
		for (int y = 0; y < check.getHeight(); y++)
			for (int x = 0; x < check.getWidth(); x++)
				if (dark(check.getRGB(x, y)) != dark(digit.getRGB(x, y)))
					differing++;
		assertTrue(differing > 300, "ZapfDingbats \"4\" drawn like the digit: " + differing + " pixels differ");
	}

	/** An opaque dark pixel: the page's background is left transparent */
	private static boolean dark(int rgb) {
		return (rgb >>> 24) > 128 && (rgb & 0xFF) < 128;
	}

	/** A one-page document drawing "4" at 72 points in the named font, not embedded, at 144 dpi */
	private static BufferedImage render(String baseFont) throws Exception {
		String content = "BT /F1 72 Tf 20 20 Td (4) Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 120 120] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /" + baseFont + " >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)), null);
		return doc.getPage(0).renderImage(144);
	}
}
