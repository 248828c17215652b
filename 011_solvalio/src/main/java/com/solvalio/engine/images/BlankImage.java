package com.solvalio.engine.images;

import com.solvalio.pdf.images.DecodedImage;

import java.awt.image.BufferedImage;

/**
 * An image that paints nothing: fully transparent, of the size given (at least one pixel).
 */
public class BlankImage extends DecodedImage {

	private BlankImage(BufferedImage image) {
		super(image);
	}

	public static BlankImage create(int width, int height) {
		return new BlankImage(new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB));
	}
}
