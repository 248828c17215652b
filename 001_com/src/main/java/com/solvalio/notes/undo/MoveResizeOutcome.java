/*
 * Shifts each listed object's annotation by a screen-pixel offset, turned into points at that
 * object's scale. It moves any Swing component among the objects by the raw pixels, then repaints
 * the viewer's page view. redo applies the offset and undo its negation, so positions stay right
 * only while the two calls alternate.
 */
package com.solvalio.notes.undo;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotations.RandomChangeable;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Moves page objects by a distance in screen pixels; undo moves them back. The pixels are turned
 * into points at each object's scale.
 */
public class MoveResizeOutcome implements UndoEdit {

	private final Vector<RandomChangeable> objects;
	private final int dx;
	private final int dy;
	private final Viewer viewer;

	public MoveResizeOutcome(Vector<RandomChangeable> objects, int dx, int dy, Viewer viewer) {
		this.objects = objects;
		this.dx = dx;
		this.dy = dy;
		this.viewer = viewer;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void redo() {
		move(dx, dy);
	}

	@Override
	public void undo() {
		move(-dx, -dy);
	}

	private void move(int x, int y) {
		for (RandomChangeable object : objects) {
			Annotation annotation = object.getAnnotation();
			// A scale of zero or below counts as 1, so the division stays finite; e.g. 30 pixels
			// at scale 1.5 moves the bounds 20 points.
			double scale = object.getScale() > 0 ? object.getScale() : 1;
			Rectangle2D r = annotation.getBounds();
			annotation.setBounds(r.getX() + x / scale, r.getY() + y / scale, r.getWidth(), r.getHeight());
			if (object instanceof java.awt.Component) {
				java.awt.Component c = (java.awt.Component) object;
				c.setLocation(c.getX() + x, c.getY() + y);
			}
		}
		if (viewer != null && viewer.getPageView() != null) {
			viewer.getPageView().repaint();
		}
	}
}
