package com.solvalio.pdf.util;

import com.solvalio.embedded.AbstractPage;

import java.awt.geom.AffineTransform;

/**
 * Page geometry between the top-down page space the page draws in (y from the top of the media
 * box, see AbstractPage.getCropTopOffset) and the PDF user space of the crop box.
 */
public class GeometryUtil {

	private GeometryUtil() {
	}

	/**
	 * Turns top-down page space into PDF space with its origin at the crop box's lower left and y
	 * going up. Example: crop x 10, top offset 36, height 720 maps the PDF point 0,0 to 10,756 and
	 * 0,720 to 10,36.
	 */
	public static AffineTransform flipTransform(AbstractPage page) {
		return new AffineTransform(1, 0, 0, -1, page.getCropX(), page.getCropTopOffset() + page.getCropHeight());
	}

	/** The crop width as the page is shown: the crop height at a quarter turn. */
	public static double pageWidth(AbstractPage page) {
		return page.getRotation() % 180 == 0 ? page.getCropWidth() : page.getCropHeight();
	}

	/** The crop height as the page is shown: the crop width at a quarter turn. */
	public static double pageHeight(AbstractPage page) {
		return page.getRotation() % 180 == 0 ? page.getCropHeight() : page.getCropWidth();
	}
}
