package com.solvalio.graphics.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Page labels: a page with a tag hanging over its lower left corner.
 */
public class PageLabelIcon extends BaseIcon {

	public PageLabelIcon(int iSize) {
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
		page.moveTo(16, 17);
		page.lineTo(16, 3);
		page.lineTo(30, 3);
		page.lineTo(36, 9);
		page.lineTo(36, 34);
		page.lineTo(26, 34);
		g2d.draw(page);

		Path2D tag = new Path2D.Double();
		tag.moveTo(4, 21);
		tag.lineTo(14, 21);
		tag.lineTo(22, 29);
		tag.lineTo(14, 37);
		tag.lineTo(4, 37);
		tag.closePath();
		g2d.draw(tag);
		g2d.fill(new Ellipse2D.Double(7.5, 27.5, 3, 3));
		g2d.setTransform(saved);
	}
}
