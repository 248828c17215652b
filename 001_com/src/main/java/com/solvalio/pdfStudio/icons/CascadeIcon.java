/*
 * Paints three windows, each shifted 6 units right and down from the one before: two open outlines
 * behind a full rounded square in front, in the enabled or disabled icon colour.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Cascaded windows: three windows stacked with an offset.
 */
public class CascadeIcon extends BaseIcon {

	public CascadeIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// The back windows trace only their left, top and part of their right edges, each stopping
		// 2 units short of the next window's top (y 8 before 10, y 14 before 16), so no line
		// crosses the window in front.
		Path2D w1 = new Path2D.Double();
		w1.moveTo(4, 16);
		w1.lineTo(4, 4);
		w1.lineTo(24, 4);
		w1.lineTo(24, 8);
		g2d.draw(w1);
		Path2D w2 = new Path2D.Double();
		w2.moveTo(10, 22);
		w2.lineTo(10, 10);
		w2.lineTo(30, 10);
		w2.lineTo(30, 14);
		g2d.draw(w2);
		g2d.draw(new RoundRectangle2D.Double(16, 16, 20, 20, 2, 2));
		g2d.setTransform(saved);
	}
}
