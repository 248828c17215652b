package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Image: a framed picture with a mountain and a sun; the add form carries a plus at its corner.
 */
public class ImageIcon extends BaseIcon {
	/** Draws a plus sign for adding an image. */
	private boolean add;

	public ImageIcon(int iSize) {
		size = iSize;
	}

	public ImageIcon(int iSize, boolean add) {
		size = iSize;
		this.add = add;
	}

	@Override
	public String getCacheKey() {
		// Adding icons are kept under a key of their own.
		return super.getCacheKey() + (add ? "Add" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new RoundRectangle2D.Double(3, 7, 34, 26, 3, 3));
		Path2D hills = new Path2D.Double();
		hills.moveTo(5, 30);
		hills.lineTo(15, 18);
		hills.lineTo(22, 25);
		hills.lineTo(27, 20);
		hills.lineTo(35, 30);
		g2d.draw(hills);
		g2d.draw(new Ellipse2D.Double(25, 11, 5, 5));
		if (add) {
			g2d.draw(new Line2D.Double(30, 2, 30, 12));
			g2d.draw(new Line2D.Double(25, 7, 35, 7));
		}
		g2d.setTransform(saved);
	}
}
