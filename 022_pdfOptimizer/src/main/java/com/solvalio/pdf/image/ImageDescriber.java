package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * A short description of an image for reports, such as "DeviceRGB 8 bpc" or "Image mask".
 */
public class ImageDescriber {
	public static String describe(ImageStream image) throws PDFException {
		if (image.isImageMask()) {
			return "Image mask";
		}
		String cs = image.getColorSpaceName();
		if (ColorUtil.isEmpty(cs)) {
			cs = "Unknown color space";
		}
		return cs + " " + image.getBitsPerComponent() + " bpc";
	}
}
