package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

/**
 * Text selected on a page: the text, the shape that encloses it in PDF
 * user space and the quadrilaterals of its lines.
 */
public class TextSelection {
	private String text;
	private Shape pdfShape;
	private AffineTransform pageTransform;
	private List<Point2D[]> pdfQuadrilaterals;

	/**
	 * @param text the selected text
	 * @param pdfShape the shape enclosing the text in PDF user space
	 * @param pageTransform the transform from PDF user space to the page view,
	 *            or null when the shape is taken as it is
	 * @param pdfQuadrilaterals the quadrilaterals of the text in PDF user space,
	 *            four points each
	 */
	public TextSelection(String text, Shape pdfShape, AffineTransform pageTransform, List<Point2D[]> pdfQuadrilaterals) {
		this.text = text;
		this.pdfShape = pdfShape;
		this.pageTransform = pageTransform;
		this.pdfQuadrilaterals = pdfQuadrilaterals != null ? pdfQuadrilaterals : new Vector<Point2D[]>();
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the shape enclosing the text in PDF user space.
	 */
	public Shape getPDFSelectionShape() {
		return pdfShape;
	}

	/**
	 * Returns the shape enclosing the text in the coordinates of the page view
	 * (cropped, rotated, y down).
	 */
	public Shape getViewSelectionShape() {
		if (pageTransform == null || pdfShape == null) {
			return pdfShape;
		}
		return pageTransform.createTransformedShape(pdfShape);
	}

	public List<Point2D[]> getPDFQuadrilaterals() {
		return pdfQuadrilaterals;
	}
}
