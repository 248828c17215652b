package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * PDF/X: a page with an X across its lower half; the locked form carries a padlock.
 */
public class PdfxIcon extends BaseIcon {
	/** Draws a padlock for a feature the edition does not include. */
	private boolean locked;

	public PdfxIcon(int iSize) {
		size = iSize;
	}

	public PdfxIcon(int iSize, boolean locked) {
		size = iSize;
		this.locked = locked;
	}

	@Override
	public String getCacheKey() {
		// Locked icons are kept under a key of their own.
		return super.getCacheKey() + (locked ? "Locked" : "");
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
		g2d.draw(new Line2D.Double(13, 20, 27, 33));
		g2d.draw(new Line2D.Double(27, 20, 13, 33));
		if (locked) {
			g2d.draw(new RoundRectangle2D.Double(22, 26, 14, 11, 2, 2));
			Path2D shackle = new Path2D.Double();
		shackle.moveTo(25, 26);
		shackle.lineTo(25, 22);
		shackle.lineTo(33, 22);
		shackle.lineTo(33, 26);
		g2d.draw(shackle);
		}
		g2d.setTransform(saved);
	}
}
