package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;

import java.awt.geom.Rectangle2D;

/**
 * Geometry conversions between PDF objects and Java2D for the panels that draw over pages.
 */
public final class PDFGraphics2D {

	private PDFGraphics2D() {
	}

	/**
	 * A PDF rectangle array [x0 y0 x1 y1] as a rectangle, whatever the order of its corners.
	 */
	public static Rectangle2D toRectangle(PdfArray array) throws PDFException {
		return PdfConverter.toRectangle(array);
	}
}
