/*
 * Flag 0 creates a DefaultImageFilter; any other flag creates an AlternativeImageFilter.
 * Subclasses implement filter.
 */
package com.solvalio.eb.graphics;

import java.awt.image.BufferedImage;

public abstract class ImageFilter {
	public static ImageFilter create(int flag) {
		if (flag == 0) {
			return new DefaultImageFilter();
		}
		
		return new AlternativeImageFilter();
	}
	
	public abstract BufferedImage filter(BufferedImage image);
}
