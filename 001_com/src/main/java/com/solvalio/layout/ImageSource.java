package com.solvalio.layout;

import java.awt.image.BufferedImage;

/**
 * An image to be placed on a page, with the resolution it is placed at.
 */
public interface ImageSource {

	BufferedImage getImage();

	/**
	 * @return the image's resolution, in pixels per inch.
	 */
	double getDpi();
}
