/*
 * Paints a node-tree glyph: one ring on the left, joined by a vertical trunk to three rings on the
 * right, with an optional right-pointing arrow over the middle ring. paintGlyph saves the
 * transform and scales by 25.6, then fills the tree in the base color. When withArrow is set, it
 * strokes a thick halo around the arrow and then fills the arrow in the accent color, before
 * restoring the transform. getCacheKey keeps the arrow and plain variants apart.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class NodeIcon extends BaseIcon {

	/**
	 * Set only by the constructor; it selects both the arrow drawing and the cache key suffix.
	 */
	private boolean withArrow = false;

	public NodeIcon(int iconSize, boolean valWithArrow) {
		this.size = iconSize;
		this.withArrow = valWithArrow;
	}

	@Override
	public String getCacheKey() {
		// Example: if super.getCacheKey() returned "NodeIcon16", the arrow variant caches under
		// "NodeIcon16Export" and the plain one under "NodeIcon16".
		return super.getCacheKey() + (withArrow ? "Export" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isHighlighted) {
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		xfStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(32.0f / 1.25f, 0, 0, 32.0f / 1.25f, 0, 0));

		GeneralPath ptsShapes = new GeneralPath();
		// The first subpath is one closed outline of all four rings and their connectors. The
		// trunk spans x 19 to 21, and the branches meet it at y 6.2 to 8.2, 19 to 21 and 31.8 to
		// 33.8.
		ptsShapes.moveTo(31.2, 37.0);
		ptsShapes.curveTo(29.230001, 37.0, 27.57, 35.63, 27.12, 33.8);
		ptsShapes.lineTo(22.0, 33.8);
		ptsShapes.curveTo(20.35, 33.8, 19.0, 32.45, 19.0, 30.8);
		ptsShapes.lineTo(19.0, 8.2);
		ptsShapes.lineTo(12.88, 8.2);
		ptsShapes.curveTo(12.43, 10.03, 10.77, 11.4, 8.8, 11.4);
		ptsShapes.curveTo(6.4800005, 11.4, 4.6000004, 9.5199995, 4.6000004, 7.2);
		ptsShapes.curveTo(4.6000004, 4.88, 6.4800005, 3.0, 8.8, 3.0);
		ptsShapes.curveTo(10.77, 3.0, 12.43, 4.37, 12.88, 6.2);
		ptsShapes.lineTo(27.119999, 6.2);
		ptsShapes.curveTo(27.57, 4.37, 29.23, 2.9999998, 31.199999, 2.9999998);
		ptsShapes.curveTo(33.52, 2.9999998, 35.399998, 4.8799996, 35.399998, 7.2);
		ptsShapes.curveTo(35.399998, 9.52, 33.519997, 11.4, 31.199997, 11.4);
		ptsShapes.curveTo(29.229998, 11.4, 27.569996, 10.03, 27.119997, 8.2);
		ptsShapes.lineTo(20.999996, 8.2);
		ptsShapes.lineTo(20.999996, 19.0);
		ptsShapes.lineTo(27.119995, 19.0);
		ptsShapes.curveTo(27.569996, 17.17, 29.229996, 15.8, 31.199995, 15.8);
		ptsShapes.curveTo(33.519997, 15.8, 35.399994, 17.68, 35.399994, 20.0);
		ptsShapes.curveTo(35.399994, 22.32, 33.519993, 24.2, 31.199993, 24.2);
		ptsShapes.curveTo(29.229994, 24.2, 27.569992, 22.83, 27.119993, 21.0);
		ptsShapes.lineTo(20.999992, 21.0);
		ptsShapes.lineTo(20.999992, 30.8);
		ptsShapes.curveTo(20.999992, 31.349998, 21.449993, 31.8, 21.999992, 31.8);
		ptsShapes.lineTo(27.119991, 31.8);
		ptsShapes.curveTo(27.569992, 29.97, 29.229992, 28.599998, 31.199991, 28.599998);
		ptsShapes.curveTo(33.519993, 28.599998, 35.39999, 30.479998, 35.39999, 32.8);
		ptsShapes.curveTo(35.39999, 35.120003, 33.51999, 37.0, 31.19999, 37.0);
		ptsShapes.closePath();
		// The four inner circles of radius 2.2 are wound opposite to the outline, so under
		// GeneralPath's default non-zero rule they cut holes and the nodes render as rings.
		ptsShapes.moveTo(31.2, 30.6);
		ptsShapes.curveTo(29.990002, 30.6, 29.0, 31.59, 29.0, 32.8);
		ptsShapes.curveTo(29.0, 34.01, 29.99, 35.0, 31.2, 35.0);
		ptsShapes.curveTo(32.410004, 35.0, 33.4, 34.01, 33.4, 32.8);
		ptsShapes.curveTo(33.4, 31.59, 32.41, 30.599998, 31.2, 30.599998);
		ptsShapes.closePath();
		ptsShapes.moveTo(31.2, 17.8);
		ptsShapes.curveTo(29.990002, 17.8, 29.0, 18.789999, 29.0, 20.0);
		ptsShapes.curveTo(29.0, 21.210001, 29.99, 22.2, 31.2, 22.2);
		ptsShapes.curveTo(32.410004, 22.2, 33.4, 21.210001, 33.4, 20.0);
		ptsShapes.curveTo(33.4, 18.789999, 32.41, 17.8, 31.2, 17.8);
		ptsShapes.closePath();
		ptsShapes.moveTo(31.2, 5.0);
		ptsShapes.curveTo(29.990002, 5.0, 29.0, 5.99, 29.0, 7.2);
		ptsShapes.curveTo(29.0, 8.41, 29.99, 9.4, 31.2, 9.4);
		ptsShapes.curveTo(32.410004, 9.4, 33.4, 8.41, 33.4, 7.2);
		ptsShapes.curveTo(33.4, 5.99, 32.41, 5.0, 31.2, 5.0);
		ptsShapes.closePath();
		ptsShapes.moveTo(8.8, 5.0);
		ptsShapes.curveTo(7.59, 5.0, 6.6000004, 5.99, 6.6000004, 7.2);
		ptsShapes.curveTo(6.6000004, 8.41, 7.59, 9.4, 8.8, 9.4);
		ptsShapes.curveTo(10.01, 9.4, 11.0, 8.41, 11.0, 7.2);
		ptsShapes.curveTo(11.0, 5.99, 10.01, 5.0, 8.8, 5.0);
		ptsShapes.closePath();

		g2d.setPaint(isHighlighted ? baseIconColor : disabledIconColor);
		g2d.fill(ptsShapes);

		if (withArrow) {
			GeneralPath arrowShape = new GeneralPath();
			arrowShape.moveTo(33.93, 26.7);
			arrowShape.lineTo(39.22, 21.42);
			arrowShape.curveTo(40.0, 20.64, 40.0, 19.37, 39.22, 18.59);
			arrowShape.lineTo(33.93, 13.3);
			arrowShape.lineTo(32.52, 14.7);
			arrowShape.lineTo(36.81, 19.0);
			arrowShape.lineTo(24.81, 19.0);
			arrowShape.lineTo(24.81, 21.0);
			arrowShape.lineTo(36.81, 21.0);
			arrowShape.lineTo(32.52, 25.3);
			arrowShape.closePath();

			// Outline the arrow in a color that stands out from the background
			g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			// The 4-unit stroke spreads 2 units to each side of the arrow's edge, and the fill
			// that follows covers the inner half, leaving a 2-unit rim between the arrow and the
			// tree beneath it.
			g2d.setStroke(new BasicStroke(4.0f));
			
			g2d.draw(arrowShape);
			
			// This must come after the draw, because filling first would let the halo stroke paint
			// over the arrow's edges.
			g2d.setPaint(isHighlighted ? color : disabledIconColor);
			g2d.fill(arrowShape);
		}

		g2d.setTransform(xfStack.pop());
	}
}
