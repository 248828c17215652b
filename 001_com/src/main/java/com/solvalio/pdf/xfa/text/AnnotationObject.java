package com.solvalio.pdf.xfa.text;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Copies of annotations from their dictionaries: an annotation's geometry moved by a transform,
 * and a new annotation made from a dictionary.
 */
public final class AnnotationObject {

	/**
	 * The entries that hold points: the rectangle is kept as the box around its moved corners,
	 * the others are lists of x, y pairs (InkList a list of such lists).
	 */
	private static final String[] POINT_LISTS = { "QuadPoints", "Vertices", "L", "CL" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private AnnotationObject() {
	}

	/**
	 * Moves the annotation's geometry in the dictionary by the transform, and turns its own
	 * rotation (Rotate, when it has one) by the degrees. Moved entries are replaced by new arrays,
	 * so arrays shared with another dictionary stay as they are.
	 */
	public static void transformAnnotation(PdfDictionary dict, AffineTransform transform, int rotation) throws PDFException {
		PdfObject rect = dict.get("Rect"); //$NON-NLS-1$
		if (rect instanceof PdfArray && ((PdfArray) rect).size() == 4) {
			PdfArray r = (PdfArray) rect;
			double x1 = number(r.get(0)), y1 = number(r.get(1)), x2 = number(r.get(2)), y2 = number(r.get(3));
			Rectangle2D box = transform.createTransformedShape(new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1))).getBounds2D();
			PdfArray moved = new PdfArray();
			moved.add(new PdfNumber(box.getMinX()));
			moved.add(new PdfNumber(box.getMinY()));
			moved.add(new PdfNumber(box.getMaxX()));
			moved.add(new PdfNumber(box.getMaxY()));
			dict.put("Rect", moved); //$NON-NLS-1$
		}
		for (String key : POINT_LISTS) {
			PdfObject points = dict.get(key);
			if (points instanceof PdfArray) {
				dict.put(key, transformPoints((PdfArray) points, transform));
			}
		}
		PdfObject ink = dict.get("InkList"); //$NON-NLS-1$
		if (ink instanceof PdfArray) {
			PdfArray moved = new PdfArray();
			for (int i = 0; i < ((PdfArray) ink).size(); i++) {
				PdfObject stroke = ((PdfArray) ink).get(i);
				moved.add(stroke instanceof PdfArray ? transformPoints((PdfArray) stroke, transform) : stroke);
			}
			dict.put("InkList", moved); //$NON-NLS-1$
		}
		PdfObject rotate = dict.get("Rotate"); //$NON-NLS-1$
		if (rotate instanceof PdfNumber && rotation != 0) {
			dict.put("Rotate", new PdfNumber((((int) number(rotate) + rotation) % 360 + 360) % 360)); //$NON-NLS-1$
		}
	}

	private static PdfArray transformPoints(PdfArray points, AffineTransform transform) throws PDFException {
		PdfArray moved = new PdfArray();
		for (int i = 0; i + 1 < points.size(); i += 2) {
			Point2D p = transform.transform(new Point2D.Double(number(points.get(i)), number(points.get(i + 1))), null);
			moved.add(new PdfNumber(p.getX()));
			moved.add(new PdfNumber(p.getY()));
		}
		return moved;
	}

	private static double number(PdfObject o) {
		return o instanceof PdfNumber ? ((PdfNumber) o).doubleValue() : 0;
	}

	/**
	 * A new annotation of the dictionary's kind, on a page of the original's height, with the
	 * document's resources; null for a kind the model does not know.
	 */
	public static Annotation createAnnotation(PdfDictionary dict, Annotation original, Destinations destinations, ResourceContext resources) throws PDFException {
		return Annotation.create(dict, resources, destinations, original.getPageHeight());
	}
}
