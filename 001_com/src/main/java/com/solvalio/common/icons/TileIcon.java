package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

/**
 * Tiled windows: two windows side by side, or one above the other for the horizontal form.
 */
public class TileIcon extends BaseIcon {
	/** Stacks the windows one above the other. */
	private boolean horizontal;

	public TileIcon(int iSize) {
		size = iSize;
	}

	public TileIcon(int iSize, boolean horizontal) {
		size = iSize;
		this.horizontal = horizontal;
	}

	@Override
	public String getCacheKey() {
		// Horizontal icons are kept under a key of their own.
		return super.getCacheKey() + (horizontal ? "Horizontal" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		if (horizontal) {
			g2d.draw(new RoundRectangle2D.Double(4, 4, 32, 14, 3, 3));
			g2d.draw(new RoundRectangle2D.Double(4, 22, 32, 14, 3, 3));
		} else {
			g2d.draw(new RoundRectangle2D.Double(4, 4, 14, 32, 3, 3));
			g2d.draw(new RoundRectangle2D.Double(22, 4, 14, 32, 3, 3));
		}
		g2d.setTransform(saved);
	}
}
