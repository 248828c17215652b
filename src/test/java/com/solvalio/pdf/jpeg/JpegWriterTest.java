/*
 * Writes a 40 by 30 ARGB image, transparent except for one red pixel, as a JPEG at 150 by 150 dpi
 * and quality 0.9. It reads the result back with ImageIO and checks the size, that transparent
 * areas turned white, and the density in the JFIF header.
 */
package com.solvalio.pdf.jpeg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;

class JpegWriterTest {

	@Test
	void pageImageWithAlphaIsWrittenOnWhiteWithItsDensity() throws Exception {
		// a rendered page: transparent except one opaque red pixel
		BufferedImage page = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		page.setRGB(5, 5, 0xFFFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JpegWriter.writeJpegWithDensity(out, page, 150, 150, 0.9f);

		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			BufferedImage back = reader.read(0);
			assertEquals(40, back.getWidth());
			assertEquals(30, back.getHeight());
			// transparent areas come out white, not black
			assertEquals(0xFFFFFF, back.getRGB(30, 20) & 0xF0F0F0 | 0x0F0F0F);
			IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
			IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
			// In the JFIF header, a resUnits value of 1 means the densities are dots per inch.
			assertEquals("1", jfif.getAttribute("resUnits"));
			assertEquals("150", jfif.getAttribute("Xdensity"));
			assertEquals("150", jfif.getAttribute("Ydensity"));
		}
	}
}
