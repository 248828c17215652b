package com.solvalio.pdfStudioViewer.pub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.document.PdfDocument;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The thumbnail provider renders a page of the PDF bytes it is given to a PNG whose longer side is
 * the size asked for.
 */
public class ThumbnailProviderTest {

	private static byte[] letterPages(int count) throws Exception {
		PdfDocument doc = new PdfDocument();
		for (int i = 0; i < count; i++) {
			doc.addBlankPage(612, 792);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		return out.toByteArray();
	}

	@Test
	public void longerSideBecomesTheThumbnailSize() throws Exception {
		byte[] png = SolvalioPDFThumbnailProvider.generateThumbnail(letterPages(2), 1, 200);

		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(154, image.getWidth());
		assertEquals(200, image.getHeight());
	}

	@Test
	public void aPageThatIsNotThereOrABrokenIndexGivesAnEmptyArray() throws Exception {
		assertEquals(0, SolvalioPDFThumbnailProvider.generateThumbnail(letterPages(1), 3, 200).length);

		// A file whose index must be rebuilt is refused, not read as far as it can be.
		String pdf = new String(letterPages(1), StandardCharsets.ISO_8859_1);
		int at = pdf.lastIndexOf("startxref") + "startxref".length();
		String broken = pdf.substring(0, at) + "\n1" + pdf.substring(pdf.indexOf("\n%%EOF", at));
		assertEquals(0, SolvalioPDFThumbnailProvider.generateThumbnail(broken.getBytes(StandardCharsets.ISO_8859_1), 0, 200).length);
	}
}
