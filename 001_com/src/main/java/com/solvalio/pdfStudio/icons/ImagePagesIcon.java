/*
 * Paints a page with a cut top right corner holding a framed picture of two hills, in the enabled
 * or disabled icon colour.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Images to pages: a picture placed on a page.
 */
public class ImagePagesIcon extends BaseIcon {

	public ImagePagesIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// closePath returns from (8, 37) to (8, 3); the diagonal from (25, 3) to (32, 10) forms
		// the cut corner.
		Path2D page = new Path2D.Double();
		page.moveTo(8, 3);
		page.lineTo(25, 3);
		page.lineTo(32, 10);
		page.lineTo(32, 37);
		page.lineTo(8, 37);
		page.closePath();
		g2d.draw(page);
		g2d.draw(new RoundRectangle2D.Double(12, 15, 16, 13, 2, 2));
		// The hills run from x 13 to 27, just inside the picture frame spanning x 12 to 28 and y
		// 15 to 28.
		Path2D hills = new Path2D.Double();
		hills.moveTo(13, 27);
		hills.lineTo(18, 21);
		hills.lineTo(22, 25);
		hills.lineTo(27, 21);
		g2d.draw(hills);
		g2d.setTransform(saved);
	}
}
