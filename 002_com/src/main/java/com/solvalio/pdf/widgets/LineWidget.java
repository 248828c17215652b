/*
 * Hit-tests and lays out the widget for a line annotation. contains maps a widget-local point into
 * the annotation's coordinate space and measures its distance to the line, or to its leader
 * segments. updateAnnotationBounds writes the widget rectangle back to the model.
 * updateWidgetBounds does the reverse and keeps the sub-pixel remainder in offsetX and offsetY.
 * The contents marker inherited from MarkerWidget is drawn only for lines without leaders.
 */
package com.solvalio.pdf.widgets;

import com.solvalio.pdf.interactive.annotation.LineAnnotation;
import com.solvalio.pdf.interactive.annotation.StrokedAnnotation;
import com.solvalio.pdf.view.PageView;
import com.solvalio.pdf.view.ScaledView;
import com.solvalio.viewer.settings.ViewerSettings;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LineWidget extends MarkerWidget {

	public LineWidget(LineAnnotation line, Point2D location, ViewerSettings viewerSettings) {
		super(line, location, viewerSettings);
	}

	/** {@inheritDoc} */
	@Override
	public boolean contains(int x, int y) {
		// Points outside the widget box are rejected before any transform work is done.
		if (x < 0 || y < 0 || x > getBounds().width || y > getBounds().height) {
			return false;
		}
		// The point is shifted from widget-local to parent coordinates, mapped through the inverse
		// view transform and then moved by the page origin, so it ends up in the units of the
		// annotation's endpoints.
		Point2D.Double p = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		((ScaledView)getParent()).getInverseTransform().transform(p, p);
		p.x += ((PageView)getParent()).getPageOrigin().getOffsetX();
		p.y += ((PageView)getParent()).getPageOrigin().getOffsetY();

		LineAnnotation lo = (LineAnnotation)getAnnotation();
		if (lo.hasLeaders()) {
			// With leaders, the segment from leader start to leader end gets a fixed tolerance of
			// 10. The two segments that join the leaders to the line endpoints get 5 plus half the
			// border width; for example, a border of 2 gives 6.
			if (Line2D.ptSegDist(lo.getLeaderStartX(), lo.getLeaderStartY(), lo.getLeaderEndX(), lo.getLeaderEndY(), p.x, p.y) < 10) {
				return true;
			} else if (Line2D.ptSegDist(lo.getLeaderStartX(), lo.getLeaderStartY(), lo.getStartX(), lo.getStartY(), p.x, p.y) < 5 + ((StrokedAnnotation)model).getBorderWidth() / 2.0) {
				return true;
			} else if (Line2D.ptSegDist(lo.getLeaderEndX(), lo.getLeaderEndY(), lo.getEndX(), lo.getEndY(), p.x, p.y) < 5 + ((StrokedAnnotation)model).getBorderWidth() / 2.0) {
				return true;
			}
		} else {
			// Without leaders, the line itself uses the same 5 plus half the border tolerance.
			return Line2D.ptSegDist(lo.getStartX(), lo.getStartY(), lo.getEndX(), lo.getEndY(), p.x, p.y) < 5 + ((StrokedAnnotation)model).getBorderWidth() / 2.0;
		}
		// Reached only when leaders exist and none of the three segments is close enough.
		return false;

	}

	/**{@inheritDoc}*/
	@Override
	protected void updateAnnotationBounds() {
		Rectangle2D.Double newSize = new Rectangle2D.Double();
		newSize.setRect(getWidgetRect());
		newSize.x += location.getX();
		newSize.y += location.getY();

		model.setRectangle(newSize);
		// After the write-back the model rectangle matches the widget rectangle exactly, so no
		// sub-pixel correction remains.
		offsetY = 0;
		offsetX = 0;
	}

	/** {@inheritDoc} */
	@Override
	public void updateWidgetBounds() {
		Rectangle2D bounds = model.getRectangle();

		// getBounds floors the origin and rounds the far edges up. For example, a relative x of
		// 10.4 gives a widget x of 10, and the 0.4 is kept in offsetX.
		Rectangle2D.Double desc = new Rectangle2D.Double(bounds.getX() - location.getX(), bounds.getY() - location.getY(), bounds.getWidth(), bounds.getHeight());
		Rectangle b = desc.getBounds();

		offsetX = desc.getX() - b.x;
		offsetY = desc.getY() - b.y;

		setWidgetBounds((Rectangle2D)b);
		refreshLayout();
	}

	/**{@inheritDoc}*/
	@Override
	protected void paintMarker(Graphics g) {
		LineAnnotation lo = (LineAnnotation)model;
		
		if (!lo.hasLeaders()) {
			super.paintMarker(g);
		}
	}
}
