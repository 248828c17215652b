package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Anonymizing: the head and shoulders of a person, with a bar over the eyes when masked.
 */
public class AnonymizeIcon extends BaseIcon {

	private final boolean masked;

	public AnonymizeIcon(int iSize, boolean masked) {
		size = iSize;
		this.masked = masked;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new Ellipse2D.Double(12, 4, 16, 18));
		Path2D shoulders = new Path2D.Double();
		shoulders.moveTo(5, 37);
		shoulders.curveTo(5, 28, 12, 25, 20, 25);
		shoulders.curveTo(28, 25, 35, 28, 35, 37);
		g2d.draw(shoulders);
		if (masked) {
			g2d.fill(new RoundRectangle2D.Double(8, 9, 24, 6, 2, 2));
		}
		g2d.setTransform(saved);
	}
}
