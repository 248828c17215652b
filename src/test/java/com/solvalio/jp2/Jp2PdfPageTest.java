package com.solvalio.jp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page holding a JPXDecode image is drawn through the page image path with the image's pixels.
 */
class Jp2PdfPageTest {

	@TempDir
	Path dir;

	@Test
	void jpxImageOfAPageIsDrawnInPageImages() throws Exception {
		byte[] jpx = Jp2DecodeTest.resource("rgb-tiles.jp2");
		File pdf = dir.resolve("jpx.pdf").toFile();
		Files.write(pdf.toPath(), onePagePdf(jpx));

		BufferedImage page = new PdfDocument(pdf.getPath(), null).getPage(0).renderImage(72);
		assertEquals(200, page.getWidth());
		assertEquals(200, page.getHeight());
		// the 24 x 20 image fills 120 x 100 points from (40, 50): each sample is a 5 x 5 block; the
		// demo overlay of the unregistered library crosses the page, so most, not all, blocks show
		// the image's sample
		int matching = 0;
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 24; x++) {
				int rgb = page.getRGB(40 + 5 * x + 2, 50 + 5 * y + 2);
				int[] expected = Jp2DecodeTest.rgb(x, y);
				int diff = Math.max(Math.abs(((rgb >> 16) & 0xff) - expected[0]),
						Math.max(Math.abs(((rgb >> 8) & 0xff) - expected[1]), Math.abs((rgb & 0xff) - expected[2])));
				if (diff <= 8) {
					matching++;
				}
			}
		}
		assertTrue(matching >= 400, matching + " of 480 samples drawn");
		// outside the image the page is left blank (white or transparent)
		int outside = page.getRGB(10, 190);
		assertTrue((outside >>> 24) == 0 || (outside & 0xffffff) == 0xffffff, Integer.toHexString(outside));
	}

	/**
	 * A one page PDF (200 x 200 points) drawing the JPX data as a 24 x 20 image at 40, 50 in a
	 * 120 x 100 box.
	 */
	static byte[] onePagePdf(byte[] jpx) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		String content = "q 120 0 0 100 40 50 cm /Im1 Do Q\n";
		write(out, "%PDF-1.5\n");
		offsets.add(out.size());
		write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		offsets.add(out.size());
		write(out, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
		offsets.add(out.size());
		write(out, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Resources << /XObject << /Im1 5 0 R >> >> /Contents 4 0 R >>\nendobj\n");
		offsets.add(out.size());
		write(out, "4 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content + "endstream\nendobj\n");
		offsets.add(out.size());
		write(out, "5 0 obj\n<< /Type /XObject /Subtype /Image /Width 24 /Height 20 /BitsPerComponent 8 /ColorSpace /DeviceRGB /Filter /JPXDecode /Length "
				+ jpx.length + " >>\nstream\n");
		out.write(jpx);
		write(out, "\nendstream\nendobj\n");
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int offset : offsets) {
			table.append(String.format("%010d 00000 n \n", offset));
		}
		write(out, table + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
