package com.solvalio.pdf.support;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;

import java.awt.geom.Rectangle2D;

/**
 * Rectangle helpers for content writers.
 */
public final class RectUtil {

	private RectUtil() {
	}

	/**
	 * A PDF rectangle array, corners in either order, as a rectangle.
	 */
	public static Rectangle2D toRectangle(PdfArray array) throws PDFException {
		return PdfConverter.toRectangle(array);
	}
}
