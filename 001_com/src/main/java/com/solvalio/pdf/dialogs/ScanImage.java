package com.solvalio.pdf.dialogs;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * An image a scanner delivered: its pixels and the resolution it was scanned at.
 */
public abstract class ScanImage {

	private BufferedImage image;
	private double xResolution = 72;
	private double yResolution = 72;

	protected ScanImage() {
	}

	protected ScanImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}

	protected void setImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * @param xResolution dots per inch across
	 * @param yResolution dots per inch down
	 */
	public void setResolution(double xResolution, double yResolution) {
		this.xResolution = xResolution;
		this.yResolution = yResolution;
	}

	public double getXResolution() {
		return xResolution;
	}

	public double getYResolution() {
		return yResolution;
	}

	public int getImageWidth() {
		return image != null ? image.getWidth() : 0;
	}

	public int getImageHeight() {
		return image != null ? image.getHeight() : 0;
	}

	public ColorModel getColorModel() {
		return image.getColorModel();
	}

	/**
	 * @return the bits of one colour component of a pixel.
	 */
	public int getBitsPerSample() {
		return image.getColorModel().getComponentSize(0);
	}

	/**
	 * @return the size of the scanned area in inches, "8.50 x 11.00 in".
	 */
	public String getFormattedSize() {
		return String.format("%.2f x %.2f in", getImageWidth() / xResolution, getImageHeight() / yResolution); //$NON-NLS-1$
	}

	/**
	 * @return the size in pixels and the resolution, "2550 x 3300 px, 300 dpi".
	 */
	public String getPixelDimensions() {
		return getImageWidth() + " x " + getImageHeight() + " px, " + Math.round(xResolution) + " dpi"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
