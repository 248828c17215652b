/*
 * Checks BitRaster compositing at a bit offset with OR and XOR, and building a raster from an RGB
 * image.
 */
package com.solvalio.bitmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Compositing a bit raster at a bit offset that differs from the source's, across a byte
 * boundary, and building a raster from an image.
 */
class BitRasterTest {

	@Test
	void shiftedCompositeKeepsThePixelsInPlace() throws Exception {
		BitRaster src = new BitRaster(6, 1);
		int[] pattern = { 1, 0, 1, 1, 0, 1 };
		for (int x = 0; x < pattern.length; x++) {
			src.setPixel(x, 0, pattern[x] == 1);
		}

		BitRaster dst = new BitRaster(16, 2);
		dst.setPixel(0, 1, true);
		// Placed at x=6 on row 1, the six source pixels span 6 to 11 and cross the byte boundary
		// between 7 and 8. Pixel 0 and all of row 0 must stay as they were.
		dst.composite(src, 6, 1, BitRaster.OP_OR);
		for (int x = 0; x < 16; x++) {
			int expected = x == 0 || (x >= 6 && x < 12 && pattern[x - 6] == 1) ? 1 : 0;
			assertEquals(expected, dst.getPixel(x, 1), "pixel " + x);
			assertEquals(0, dst.getPixel(x, 0), "row 0 pixel " + x);
		}

		// XOR with the same source clears what OR set: pixel 8 (pattern[2] = 1) is 0 again, while
		// pixel 0 keeps its 1.
		dst.composite(src, 6, 1, BitRaster.OP_XOR);
		assertEquals(1, dst.getPixel(0, 1));
		assertEquals(0, dst.getPixel(8, 1));

		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.WHITE.getRGB());
		image.setRGB(1, 0, Color.WHITE.getRGB());
		image.setRGB(2, 0, Color.WHITE.getRGB());
		image.setRGB(1, 1, Color.WHITE.getRGB());
		// White pixels read as 0; pixels left at the image's default black read as 1, so (0,1) is
		// 1 and (1,1) is 0.
		BitRaster fromImage = new BitRaster(image);
		assertEquals(3, fromImage.getWidth());
		assertEquals(0, fromImage.getPixel(1, 0));
		assertEquals(1, fromImage.getPixel(0, 1));
		assertEquals(0, fromImage.getPixel(1, 1));
	}
}
