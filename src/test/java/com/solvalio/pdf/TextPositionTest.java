/*
 * Builds a TextPosition for one word and checks that its view shape is the PDF rectangle mapped
 * through the page transform. Its PDF shape, first quadrilateral and page number must come back
 * unchanged.
 */
package com.solvalio.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TextPositionTest {

	@Test
	void viewShapeIsThePdfShapeThroughThePageTransform() {
		// A US Letter page shown unrotated: PDF y up becomes view y down.
		AffineTransform pageTransform = new AffineTransform(1, 0, 0, -1, 0, 792);
		Rectangle2D word = new Rectangle2D.Double(100, 700, 50, 10);
		Point2D[] quad = { new Point2D.Double(100, 710), new Point2D.Double(150, 710),
				new Point2D.Double(100, 700), new Point2D.Double(150, 700) };
		Vector<Point2D[]> quads = new Vector<Point2D[]>();
		quads.add(quad);

		TextPosition tp = new TextPosition("word", word, 0, pageTransform, 3, quads);

		// The word spans PDF y 700 to 710, which map to view y 92 and 82, so the view bounds start
		// at y 82 and keep the height of 10.
		assertEquals(new Rectangle2D.Double(100, 82, 50, 10), tp.getViewSelectionShape().getBounds2D());
		assertEquals(word, tp.getPDFSelectionShape());
		assertSame(quad, tp.getQuadrilateral());
		assertEquals(3, tp.getPageNumber());
	}
}
