package com.solvalio.core.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageStream;

/**
 * Sorts an image by the kind of its pixels: indexed (a palette), colour, grayscale or black and
 * white. Each image is of exactly one kind.
 */
public class ImageColorClassifier {

	public static boolean isIndexed(ImageStream image) throws PDFException {
		String cs = image.getColorSpaceName();
		return !image.isImageMask() && (cs.equals("Indexed") || cs.equals("I"));
	}

	/**
	 * An image of more than one colour component that does not go through a palette.
	 */
	public static boolean isColor(ImageStream image) throws PDFException {
		return !isIndexed(image) && !image.isImageMask() && image.getComponents() > 1;
	}

	/**
	 * A one-component image of more than one bit.
	 */
	public static boolean isGrayscale(ImageStream image) throws PDFException {
		return !isIndexed(image) && !image.isImageMask() && image.getComponents() == 1 && image.getBitsPerComponent() > 1;
	}

	/**
	 * An image mask, or a one-component image of one bit.
	 */
	public static boolean isBlackAndWhite(ImageStream image) throws PDFException {
		return image.isImageMask() || !isIndexed(image) && image.getComponents() == 1 && image.getBitsPerComponent() == 1;
	}
}
