package com.solvalio.eb.graphics;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The alternative filter: the image is redrawn into a plain RGB image, whatever its own color
 * model (indexed, gray, with alpha or custom), so later steps see one pixel layout.
 */
public class AlternativeImageFilter extends ImageFilter {

	@Override
	public BufferedImage filter(BufferedImage image) {
		if (image == null || image.getType() == BufferedImage.TYPE_INT_RGB) {
			return image;
		}
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		try {
			g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
		} finally {
			g.dispose();
		}
		return rgb;
	}
}
