package com.solvalio.eb.graphics;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Converts scanned images between colour kinds.
 */
public class ImageConverter {

	private ImageConverter() {
	}

	/**
	 * @return the image in shades of grey, 8 bits a pixel.
	 */
	public static BufferedImage toGrayscale(BufferedImage image) {
		if (image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			return image;
		}
		BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = gray.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return gray;
	}
}
