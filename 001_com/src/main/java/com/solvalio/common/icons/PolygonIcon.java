/*
 * Paints a polygon-annotation glyph: a closed five-sided outline on a 40-unit grid, stroked in the
 * enabled or disabled colour, with the caller's transform restored afterwards.
 */
package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Polygon annotation: a closed five-sided outline.
 */
public class PolygonIcon extends BaseIcon {

	public PolygonIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D polygon = new Path2D.Double();
		// The vertices mirror about x = 20 (36 and 4, 30 and 10), so the shape is symmetric under
		// its top point.
		polygon.moveTo(20, 4);
		polygon.lineTo(36, 16);
		polygon.lineTo(30, 35);
		polygon.lineTo(10, 35);
		polygon.lineTo(4, 16);
		polygon.closePath();
		g2d.draw(polygon);
		g2d.setTransform(saved);
	}
}
