/*
 * Encodes BufferedImages losslessly with Jp2ImageWriter and Jpeg2000Writer, decodes them with
 * Jp2ImageReader, and compares every pixel's RGB. It reuses the patterns, resource loader and
 * Messages listener of Jp2DecodeTest, and it builds its PDF from Jp2PdfPageTest.onePagePdf. The
 * last test checks that ImageStamp scales a large JP2 file down and stores the result as JP2.
 */
package com.solvalio.jp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.common.Jpeg2000Writer;
import com.solvalio.pdfStudio.util.ImageStamp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The lossless encoder: images written as JP2 decode back pixel for pixel.
 */
class Jp2EncodeTest {

	/**
	 * JUnit supplies a fresh temporary directory for each test.
	 */
	@TempDir
	Path dir;

	/**
	 * Only the low 24 bits are compared, so alpha differences between the image types are ignored.
	 */
	static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		for (int y = 0; y < expected.getHeight(); y++) {
			for (int x = 0; x < expected.getWidth(); x++) {
				assertEquals(expected.getRGB(x, y) & 0xffffff, actual.getRGB(x, y) & 0xffffff, "pixel " + x + "," + y);
			}
		}
	}

	@Test
	void rgbAndGreyImagesRoundTripPixelExact() throws Exception {
		// 150 x 97: several code-blocks and five resolution levels; noise in the lower half
		BufferedImage rgb = new BufferedImage(150, 97, BufferedImage.TYPE_INT_RGB);
		// The fixed seed makes the noise, and so any failing pixel, the same on every run.
		Random random = new Random(7);
		for (int y = 0; y < 97; y++) {
			for (int x = 0; x < 150; x++) {
				int[] c = Jp2DecodeTest.rgb(x, y);
				// The top 50 rows follow the smooth rgb pattern; the rows below get random 24-bit
				// colours, which compress badly and so test the lossless path under noise.
				rgb.setRGB(x, y, y < 50 ? (c[0] << 16) | (c[1] << 8) | c[2] : random.nextInt(1 << 24));
			}
		}
		Jp2DecodeTest.Messages messages = new Jp2DecodeTest.Messages();
		byte[] jp2 = Jp2ImageWriter.write(rgb, messages);
		// Bytes 4 to 7 follow the first box's 4-byte length. They must read as the type "jP  " of
		// the JP2 signature box, which shows the output is a JP2 file and not a raw codestream.
		assertEquals(0x6a502020, ((jp2[4] & 0xff) << 24) | ((jp2[5] & 0xff) << 16) | ((jp2[6] & 0xff) << 8) | (jp2[7] & 0xff));
		assertSamePixels(rgb, Jp2ImageReader.read(jp2, messages));

		BufferedImage grey = new BufferedImage(17, 13, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 13; y++) {
			for (int x = 0; x < 17; x++) {
				grey.getRaster().setSample(x, y, 0, Jp2DecodeTest.gray(x, y));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Jpeg2000Writer.write(out, grey, 72, 72, 0.5f);
		// A grey source must come back as a single component and not be widened to three.
		assertEquals(1, Jp2ImageReader.decode(out.toByteArray(), messages).numComps);
		assertSamePixels(grey, Jp2ImageReader.read(out.toByteArray(), messages));
		assertTrue(messages.errors.isEmpty(), messages.errors.toString());
	}

	@Test
	void pageImageExportedAsJpeg2000DecodesBackToThePage() throws Exception {
		File pdf = dir.resolve("jpx.pdf").toFile();
		Files.write(pdf.toPath(), Jp2PdfPageTest.onePagePdf(Jp2DecodeTest.resource("rgb-tiles.jp2")));
		BufferedImage page = new PdfDocument(pdf.getPath(), null).getPage(0).renderImage(72);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Jpeg2000Writer.write(out, page, 72, 72, 1f);
		assertSamePixels(page, Jp2ImageReader.read(out.toByteArray(), null));
	}

	@Test
	void scaledImageStampOfAJpeg2000FileIsStoredAsJpeg2000() throws Exception {
		BufferedImage big = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 800; y++) {
			for (int x = 0; x < 1000; x++) {
				big.setRGB(x, y, x < 500 ? 0xff0000 : 0x0000ff);
			}
		}
		File source = dir.resolve("stamp.jp2").toFile();
		Files.write(source.toPath(), Jp2ImageWriter.write(big, null));
		File stored = dir.resolve("stored.jp2").toFile();
		// This exports the JP2 file through ImageStamp's scaling path; the round trip below reads
		// what it stored.
		ImageStamp.exportImage(0.5, source, stored, false);

		// The stamp keeps at most MAX_PIXEL_COUNT pixels, in the source's proportions and colours.
		BufferedImage image = Jp2ImageReader.read(Files.readAllBytes(stored.toPath()), null);
		// The 1000 x 800 source has 800000 pixels. Scaling both sides by sqrt(MAX_PIXEL_COUNT /
		// 800000) keeps the proportions, and the int cast truncates. The height on the next lines
		// is computed the same way.
		int w = (int) (1000 * Math.sqrt(ImageStamp.MAX_PIXEL_COUNT / 800000));
		assertEquals(w, image.getWidth());
		assertEquals((int) (800 * Math.sqrt(ImageStamp.MAX_PIXEL_COUNT / 800000)), image.getHeight());
		// The source is red left of column 500 and blue from there on. Sampling 10 pixels in from
		// each edge stays clear of the scaled boundary.
		assertEquals(0xff0000, image.getRGB(10, 10) & 0xffffff);
		assertEquals(0x0000ff, image.getRGB(w - 10, 10) & 0xffffff);
	}
}
