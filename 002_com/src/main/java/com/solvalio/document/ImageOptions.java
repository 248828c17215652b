package com.solvalio.document;

/**
 * How an image drawn on a page is stored: compression 1 is JPEG at the given quality (0 to 1),
 * any other value keeps the pixels exactly (Flate).
 */
public class ImageOptions {
	private int compression;
	private float quality;

	public ImageOptions(int compression, float quality) {
		this.compression = compression;
		this.quality = quality;
	}

	public int getCompression() {
		return compression;
	}

	public float getQuality() {
		return quality;
	}
}
