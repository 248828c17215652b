package com.solvalio.widgets.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * The area measuring tool: a shaded polygon with its corner points marked.
 */
public class AreaIcon extends BaseIcon {

	private static final double[][] POINTS = { { 6, 30 }, { 12, 8 }, { 30, 6 }, { 34, 26 }, { 20, 34 } };

	public AreaIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		Color c = enabled ? baseIconColor : disabledIconColor;

		Path2D area = new Path2D.Double();
		area.moveTo(POINTS[0][0], POINTS[0][1]);
		for (int i = 1; i < POINTS.length; i++) {
			area.lineTo(POINTS[i][0], POINTS[i][1]);
		}
		area.closePath();
		if (c != null) {
			// a light fill of the line colour, a quarter opaque
			g2d.setPaint(new Color(c.getRed(), c.getGreen(), c.getBlue(), 64));
			g2d.fill(area);
		}
		g2d.setPaint(c);
		g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2d.draw(area);
		for (double[] p : POINTS) {
			g2d.fill(new java.awt.geom.Rectangle2D.Double(p[0] - 2.5, p[1] - 2.5, 5, 5));
		}
		g2d.setTransform(saved);
	}
}
