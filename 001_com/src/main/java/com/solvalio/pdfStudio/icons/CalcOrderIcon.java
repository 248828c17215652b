/*
 * Paints three horizontal rows with a downward arrow to their left, in baseIconColor when enabled
 * and disabledIconColor otherwise; every coordinate is a constant on the 40-unit grid, so only the
 * size varies.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * Calculation order: numbered rows with an arrow running down them.
 */
public class CalcOrderIcon extends BaseIcon {

	public CalcOrderIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new Line2D.Double(16, 8, 36, 8));
		g2d.draw(new Line2D.Double(16, 20, 36, 20));
		g2d.draw(new Line2D.Double(16, 32, 36, 32));
		// The shaft ends at y 34 and the chevron's tip sits at (7, 35), so the arrow points down
		// past the last row at y 32.
		g2d.draw(new Line2D.Double(7, 5, 7, 34));
		Path2D head = new Path2D.Double();
		head.moveTo(3, 30);
		head.lineTo(7, 35);
		head.lineTo(11, 30);
		g2d.draw(head);
		g2d.setTransform(saved);
	}
}
