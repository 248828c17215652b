package com.solvalio.pdfStudio.imaging;

import com.solvalio.layout.ImageSource;

import java.awt.image.BufferedImage;

/**
 * An image that becomes a page of a given width, in points: its resolution is the one at which
 * the image is that wide.
 */
public class PageImageSource implements ImageSource {

	private final BufferedImage image;
	private final double pageWidth;

	public PageImageSource(BufferedImage image, double pageWidth) {
		this.image = image;
		this.pageWidth = pageWidth;
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}

	@Override
	public double getDpi() {
		return image.getWidth() * 72.0 / pageWidth;
	}
}
