package com.solvalio.optimize.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageStream;

/**
 * An image as drawn on a page: the image, and the size it is drawn at in points.
 */
public class PageImage {
	public final ImageStream stream;

	private double displayWidth;

	private double displayHeight;

	public PageImage(ImageStream stream, double displayWidth, double displayHeight) {
		this.stream = stream;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
	}

	public double getDisplayWidth() {
		return displayWidth;
	}

	public double getDisplayHeight() {
		return displayHeight;
	}

	/**
	 * True for an image of more than one colour component.
	 */
	public boolean isColor() throws PDFException {
		return !stream.isImageMask() && stream.getComponents() > 1;
	}

	/**
	 * True for a one-component image of more than one bit.
	 */
	public boolean isGray() throws PDFException {
		return !stream.isImageMask() && stream.getComponents() == 1 && stream.getBitsPerComponent() > 1;
	}
}
