package com.solvalio.notes.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Rotate pages: a page with a turning arrow; the counter-clockwise form turns the other way.
 */
public class RotatePagesIcon extends BaseIcon {
	/** Turns the arrow to the left. */
	private boolean counterClockwise;

	public RotatePagesIcon(int iSize) {
		size = iSize;
	}

	public RotatePagesIcon(int iSize, boolean counterClockwise) {
		size = iSize;
		this.counterClockwise = counterClockwise;
	}

	@Override
	public String getCacheKey() {
		// Counter-clockwise icons are kept under a key of their own.
		return super.getCacheKey() + (counterClockwise ? "CounterClockwise" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D page = new Path2D.Double();
		page.moveTo(4, 10);
		page.lineTo(20, 10);
		page.lineTo(26, 16);
		page.lineTo(26, 37);
		page.lineTo(4, 37);
		page.closePath();
		g2d.draw(page);
		if (counterClockwise) {
			g2d.transform(new AffineTransform(-1, 0, 0, 1, 40, 0));
		}
		Path2D turn = new Path2D.Double();
		turn.moveTo(18, 6);
		turn.curveTo(27, 2, 35, 8, 34, 18);
		g2d.draw(turn);
		Path2D head = new Path2D.Double();
		head.moveTo(30, 15);
		head.lineTo(34, 19);
		head.lineTo(37, 14);
		g2d.draw(head);
		g2d.setTransform(saved);
	}
}
