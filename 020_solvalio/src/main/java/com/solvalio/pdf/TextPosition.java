package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

/**
 * A piece of text found on a page (a word, a search match), with the page it
 * is on, where it lies and the angle it is written at.
 */
public class TextPosition extends TextSelection {
	private double angle;
	private int pageNumber;

	/**
	 * @param text the text
	 * @param pdfShape the shape enclosing the text in PDF user space
	 * @param angle the angle of the text's baseline
	 * @param pageTransform the transform from PDF user space to the page view
	 * @param pageNumber the 1-based number of the page
	 * @param pdfQuadrilaterals the quadrilaterals of the text in PDF user space
	 */
	public TextPosition(String text, Shape pdfShape, double angle, AffineTransform pageTransform, int pageNumber,
			List<Point2D[]> pdfQuadrilaterals) {
		super(text, pdfShape, pageTransform, pdfQuadrilaterals);
		this.angle = angle;
		this.pageNumber = pageNumber;
	}

	/**
	 * A position of one quadrilateral whose shape is taken as it is, with no
	 * page set.
	 */
	public TextPosition(String text, Shape shape, Point2D[] quadrilateral, double angle) {
		this(text, shape, angle, null, 0, singleQuad(quadrilateral));
	}

	private static List<Point2D[]> singleQuad(Point2D[] quadrilateral) {
		Vector<Point2D[]> quads = new Vector<Point2D[]>();
		if (quadrilateral != null) {
			quads.add(quadrilateral);
		}
		return quads;
	}

	public double getAngle() {
		return angle;
	}

	/**
	 * Returns the 1-based number of the page the text is on.
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Returns the first quadrilateral of the text, or null when it has none.
	 */
	public Point2D[] getQuadrilateral() {
		List<Point2D[]> quads = getPDFQuadrilaterals();
		return quads.isEmpty() ? null : quads.get(0);
	}
}
