package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Create from file: a document with an arrow into a new page.
 */
public class FromFileIcon extends BaseIcon {

	public FromFileIcon(int iSize) {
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
		page.moveTo(14, 3);
		page.lineTo(30, 3);
		page.lineTo(36, 9);
		page.lineTo(36, 37);
		page.lineTo(14, 37);
		page.closePath();
		g2d.draw(page);
		Path2D arrow = new Path2D.Double();
		arrow.moveTo(3, 20);
		arrow.lineTo(22, 20);
		arrow.moveTo(16, 14);
		arrow.lineTo(22, 20);
		arrow.lineTo(16, 26);
		g2d.draw(arrow);
		g2d.setTransform(saved);
	}
}
