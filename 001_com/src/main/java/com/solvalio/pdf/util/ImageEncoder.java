package com.solvalio.pdf.util;

import java.awt.image.BufferedImage;

/**
 * An image ready to be put on a page: its pixels, the size it is drawn at in points, and how it
 * is stored (compression 1 is JPEG at the quality given, 0 to 1; any other keeps the pixels
 * exactly).
 */
public class ImageEncoder {

	private final BufferedImage image;
	private final int width;
	private final int height;
	private final int compression;
	private final float quality;

	public ImageEncoder(BufferedImage image, int width, int height, int compression, float quality) {
		this.image = image;
		this.width = width;
		this.height = height;
		this.compression = compression;
		this.quality = quality;
	}

	public BufferedImage getImage() {
		return image;
	}

	public double getWidthInches() {
		return width / 72.0;
	}

	public double getHeightInches() {
		return height / 72.0;
	}

	public int getCompression() {
		return compression;
	}

	public float getQuality() {
		return quality;
	}
}
