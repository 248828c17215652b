package com.solvalio.bitmap;

import com.solvalio.imaging.errors.ImageConversionException;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Turns an AWT image into a bit raster: a pixel is set (black) where the image is darker than
 * mid grey; transparent pixels count as white.
 */
class BitRasterConverter {

	void convert(Image image, BitRaster raster) throws ImageConversionException {
		if (image == null) {
			throw new ImageConversionException("No image to convert.");
		}
		if (!(image instanceof BufferedImage)) {
			// Waits until the image is loaded, so its size is known.
			image = new ImageIcon(image).getImage();
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0) {
			throw new ImageConversionException("Image has no size.");
		}

		BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = argb.createGraphics();
		try {
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}

		raster.allocate(w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = argb.getRGB(x, y);
				int a = (p >>> 24) & 0xFF;
				int r = (p >> 16) & 0xFF;
				int gr = (p >> 8) & 0xFF;
				int b = p & 0xFF;
				// Blend over white, then weigh the channels as luminance.
				int lum = (299 * r + 587 * gr + 114 * b) / 1000;
				lum = (lum * a + 255 * (255 - a)) / 255;
				raster.setPixel(x, y, lum < 128);
			}
		}
	}
}
