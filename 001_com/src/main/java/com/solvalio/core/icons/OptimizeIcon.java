package com.solvalio.core.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Reducing the file size: a page with its corner folded and two arrows pressing inwards from
 * above and below.
 */
public class OptimizeIcon extends BaseIcon {

	public OptimizeIcon(int iSize) {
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
		page.moveTo(8, 13);
		page.lineTo(8, 27);
		page.lineTo(32, 27);
		page.lineTo(32, 17);
		page.lineTo(28, 13);
		page.closePath();
		g2d.draw(page);

		Path2D arrows = new Path2D.Double();
		arrows.moveTo(20, 2);
		arrows.lineTo(20, 9);
		arrows.moveTo(16, 5);
		arrows.lineTo(20, 9);
		arrows.lineTo(24, 5);
		arrows.moveTo(20, 38);
		arrows.lineTo(20, 31);
		arrows.moveTo(16, 35);
		arrows.lineTo(20, 31);
		arrows.lineTo(24, 35);
		g2d.draw(arrows);
		g2d.setTransform(saved);
	}
}
