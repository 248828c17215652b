package com.solvalio.optimizer.filters;

/**
 * How the optimizer writes images again: the compression (0 keeps the image's own, 1 JPEG,
 * 2 JPEG 2000, 3 bilevel, 4 Flate) and, for the lossy ones, the quality from 0 to 100.
 */
public class ImageFilter {

	private int mode;
	private int quality;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
