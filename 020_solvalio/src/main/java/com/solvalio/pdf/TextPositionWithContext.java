package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * A search match together with the text around it on the page.
 */
public class TextPositionWithContext extends TextPosition {
	private String beforeText;
	private String afterText;

	public TextPositionWithContext(String text, Shape pdfShape, double angle, AffineTransform pageTransform,
			int pageNumber, List<Point2D[]> pdfQuadrilaterals, String beforeText, String afterText) {
		super(text, pdfShape, angle, pageTransform, pageNumber, pdfQuadrilaterals);
		this.beforeText = beforeText;
		this.afterText = afterText;
	}

	/**
	 * Returns the text just before the match.
	 */
	public String getBeforeText() {
		return beforeText;
	}

	/**
	 * Returns the text just after the match.
	 */
	public String getAfterText() {
		return afterText;
	}
}
