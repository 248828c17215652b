package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.markup.nb;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Annotation component that draws a note marker when the annotation has contents.
 */
public class gb extends y {
	protected static final int kb = 10;

	/**
	 * Construct a new annotation component.
	 * 
	 * @param wa
	 *            The annotation to visualize
	 * @param ofs
	 *            The offset of the associated page in PDF user space
	 * @param actionHandler
	 *            The handler for the annotation's actions
	 */
	public gb(com.solvalio.pdf.annotations.b.b wa, Point2D ofs, IPDFActionHandler actionHandler) {
		super(wa, ofs, actionHandler);
		v_2.revalidate();

		// Ensure that mousePressed will be called
		addMouseListener(this);
	}

	/**
	 * Draw the note marker when the annotation has contents.
	 * 
	 * @param g
	 *            The graphics context to paint into
	 */
	protected void b(Graphics g) {
		// The marker is drawn only for non-empty contents. It sits 2 pixels in from the right
		// edge, with its top at the border width.
		if (!com.solvalio.pdf.f.v.f((Object) v_2.getContents())) {
			int x = getWidth() - 2 - db.d.b();
			int y = (int) v_2.getBorderWidth();
			
			db.d.b(g, x, y, Color.yellow, Color.black, hasFocus());
		}
	}

	/**
	 * Paint the annotation and all child components.
	 * 
	 * @param g
	 *            The graphics context to paint to
	 */
	public void paint(Graphics g) {
		super.paint(g);
		b(g);
	}

	/**
	 * Return whether the given point is within this annotation.
	 * 
	 * @param x
	 *            Point x ccordinate
	 * @param y
	 *            Point y coordinate
	 * 
	 * @return If x,y is within this annotation
	 */
	public boolean contains(int x, int y) {

		// For nb annotations, the hit test uses the annotation's own shape rather than its
		// rectangle. The point is mapped back through the inverse of the paint transform, and a
		// non-invertible transform counts as outside.
		if (v_2 instanceof nb) {
			boolean oldinside = false;

			if (x >= 0 && y >= 0 && x < getBounds().width && y < getBounds().height) {

				// Check to see if you are in the annotation path.
				AffineTransform at = new AffineTransform(i());
				at.translate(o, m);

				try {
					Point2D pp = at.createInverse().transform(new Point(x, y), null);
					oldinside = v_2.y().contains(pp);
				} catch (NoninvertibleTransformException ex) {
				}
			}


			// Side effect: the hover state is stored in the annotation and a repaint is requested
			// when it changes.
			if (oldinside != ((nb) v_2).ld()) {
				repaint();
			}
			((nb) v_2).j(oldinside);

			return oldinside;
		} else {
			return super.contains(x, y);
		}
	}
}
