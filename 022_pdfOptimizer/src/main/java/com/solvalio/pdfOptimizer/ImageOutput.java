package com.solvalio.pdfOptimizer;

/**
 * How an image is to be written again.
 * <p>
 * Compression: 0 keeps the image's own, 1 JPEG, 2 JPEG 2000, 3 bilevel (CCITT), 4 Flate.
 * Color space: 0 keeps the image's own, 1 RGB, 2 gray, 3 CMYK, 4 black and white.
 * The width and height are the pixel size of the written image.
 */
public class ImageOutput {
	private int compression;

	private float compressionQuality;

	private int colorSpace;

	private int imageWidth;

	private int imageHeight;

	public ImageOutput(int compression, float compressionQuality, int colorSpace, int imageWidth, int imageHeight) {
		this.compression = compression;
		this.compressionQuality = compressionQuality;
		this.colorSpace = colorSpace;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public int getCompression() {
		return compression;
	}

	public float getCompressionQuality() {
		return compressionQuality;
	}

	public int getColorSpace() {
		return colorSpace;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
