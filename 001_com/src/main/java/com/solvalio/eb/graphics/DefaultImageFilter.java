package com.solvalio.eb.graphics;

import java.awt.image.BufferedImage;

/**
 * The default filter: the image is used as it is.
 */
public class DefaultImageFilter extends ImageFilter {

	@Override
	public BufferedImage filter(BufferedImage image) {
		return image;
	}
}
