package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.geom.Rectangle2D;

/**
 * Conversions between PDF rectangle arrays and Java2D rectangles.
 */
public final class PdfConversions {

	private PdfConversions() {
	}

	/**
	 * [x0 y0 x1 y1], corners in either order, as a rectangle of non-negative size.
	 */
	public static Rectangle2D toRectangle(PdfArray array) throws PDFException {
		return PdfConverter.toRectangle(array);
	}

	/**
	 * The rectangle as [minX minY maxX maxY].
	 */
	public static PdfArray toArray(Rectangle2D rect) {
		PdfArray array = new PdfArray();
		array.add(new PdfNumber(rect.getMinX()));
		array.add(new PdfNumber(rect.getMinY()));
		array.add(new PdfNumber(rect.getMaxX()));
		array.add(new PdfNumber(rect.getMaxY()));
		return array;
	}
}
