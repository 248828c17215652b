/*
 * Draws a red rectangle on a blank letter-sized page, saves it, reopens it and exports page 0 as a
 * JPEG at 144 dpi. The decoded image is checked for its pixel size, for red inside the rectangle
 * and white outside it. The resolution recorded in the JFIF header is checked too.
 */
package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Page image export: a saved page is opened again and written as a JPEG at a given resolution.
 */
public class PdfPageJpegTest {

	@TempDir
	Path dir;

	@Test
	public void savedPageIsWrittenAsJpegWithItsDrawingAndDensity() throws Exception {
		File pdf = dir.resolve("one.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(100, 100, 200, 150);
		g.dispose();
		doc.saveToFile(pdf.getPath());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// At 144 dpi each 72-point inch becomes 144 pixels, so 612 x 792 points give 1224 x 1584
		// pixels; 0.9f is the JPEG quality.
		new PdfDocument(pdf.getPath(), null).getPage(0).writeJpeg(out, 144, 0.9f);

		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1224, img.getWidth());
		assertEquals(1584, img.getHeight());
		// Pixel (400, 350) is point (200, 175), inside the rectangle spanning 100..300 by
		// 100..250. Pixel (100, 100) is point (50, 50) and pixel (700, 350) is point (350, 175),
		// both outside it.
		assertRed(img.getRGB(400, 350));
		assertWhite(img.getRGB(100, 100));
		assertWhite(img.getRGB(700, 350));

		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()));
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		// The app0JFIF node of the standard JPEG metadata tree holds the density, and resUnits 1
		// means dots per inch.
		Element jfif = (Element) ((Element) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0"))
				.getElementsByTagName("app0JFIF").item(0);
		assertEquals("1", jfif.getAttribute("resUnits"));
		assertEquals("144", jfif.getAttribute("Xdensity"));
		assertEquals("144", jfif.getAttribute("Ydensity"));
	}

	/**
	 * The wide thresholds here and in assertWhite leave room for JPEG compression shifting the
	 * colours.
	 */
	private static void assertRed(int rgb) {
		Color c = new Color(rgb);
		assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60, c.toString());
	}

	private static void assertWhite(int rgb) {
		Color c = new Color(rgb);
		assertTrue(c.getRed() > 230 && c.getGreen() > 230 && c.getBlue() > 230, c.toString());
	}
}
