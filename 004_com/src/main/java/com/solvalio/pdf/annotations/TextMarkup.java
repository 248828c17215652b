package com.solvalio.pdf.annotations;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.HighlightAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Text markup (Highlight, Underline, StrikeOut or Squiggly) over quadrilaterals given in PDF user
 * space, made before the page it goes on is known. Rect and QuadPoints stay in PDF space; the
 * bounds follow the height of the page it is added to.
 */
public class TextMarkup extends HighlightAnnotation {

	/**
	 * @param contents the text of the markup
	 * @param quads quadrilaterals in PDF user space, each top left, top right, bottom left, bottom right
	 * @param subtype the annotation subtype
	 */
	public TextMarkup(String contents, Vector<Point2D[]> quads, String subtype, ResourceContext resourceContext) {
		super(0, null, resourceContext);
		PdfArray quadPoints = new PdfArray();
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		for (Point2D[] quad : quads) {
			for (Point2D p : quad) {
				quadPoints.add(new PdfNumber(p.getX()));
				quadPoints.add(new PdfNumber(p.getY()));
				x1 = Math.min(x1, p.getX());
				y1 = Math.min(y1, p.getY());
				x2 = Math.max(x2, p.getX());
				y2 = Math.max(y2, p.getY());
			}
		}
		PdfArray rect = new PdfArray();
		rect.add(new PdfNumber(x1));
		rect.add(new PdfNumber(y1));
		rect.add(new PdfNumber(x2));
		rect.add(new PdfNumber(y2));
		dictionary.put("Subtype", new PdfName(subtype));
		dictionary.put("QuadPoints", quadPoints);
		dictionary.put("Rect", rect);
		setContents(contents);
		setPageHeight(0);
	}

	/**
	 * Reads the bounds and quadrilaterals from Rect and QuadPoints for a page of this height; the
	 * dictionary is left as it is.
	 */
	@Override
	public void setPageHeight(double newHeight) {
		pageHeight = newHeight;
		try {
			bounds.setRect(PdfConverter.toFlippedRectangle((PdfArray) dictionary.get("Rect"), newHeight));
			readProperties(dictionary, null, null, newHeight);
		} catch (PDFException e) {
			Logger.error(e);
		}
	}
}
