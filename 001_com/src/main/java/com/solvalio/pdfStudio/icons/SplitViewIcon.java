package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A window split into two views: side by side for TRUE, one above the other for FALSE, and into
 * four for null.
 */
public class SplitViewIcon extends BaseIcon {

	private final Boolean sideBySide;

	public SplitViewIcon(int iSize, Boolean sideBySide) {
		size = iSize;
		this.sideBySide = sideBySide;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new RoundRectangle2D.Double(4, 6, 32, 28, 3, 3));
		if (sideBySide == null || sideBySide) {
			g2d.draw(new Line2D.Double(20, 6, 20, 34));
		}
		if (sideBySide == null || !sideBySide) {
			g2d.draw(new Line2D.Double(4, 20, 36, 20));
		}
		g2d.setTransform(saved);
	}
}
