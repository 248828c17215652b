/*
 * Paints a page with a cut corner and three overlapping 10-unit circles on it, in the enabled or
 * disabled icon colour.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Output preview: a page with three overlapping ink circles.
 */
public class OutputPreviewIcon extends BaseIcon {

	public OutputPreviewIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D page = new Path2D.Double();
		page.moveTo(8, 3);
		page.lineTo(25, 3);
		page.lineTo(32, 10);
		page.lineTo(32, 37);
		page.lineTo(8, 37);
		page.closePath();
		g2d.draw(page);
		// The centres sit at (16, 17), (24, 17) and (20, 24), about 8 units apart, under the
		// 10-unit diameter, so each pair overlaps.
		g2d.draw(new Ellipse2D.Double(11, 12, 10, 10));
		g2d.draw(new Ellipse2D.Double(19, 12, 10, 10));
		g2d.draw(new Ellipse2D.Double(15, 19, 10, 10));
		g2d.setTransform(saved);
	}
}
