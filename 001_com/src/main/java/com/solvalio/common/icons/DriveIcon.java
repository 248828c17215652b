/*
 * Paints an online-drive glyph on a 40-unit grid: a cloud outline above a rounded tray with a
 * filled dot at its right. The paint method scales the grid, strokes in the enabled or disabled
 * colour and restores the caller's transform.
 */
package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Online drive: a cloud over a storage tray.
 */
public class DriveIcon extends BaseIcon {

	public DriveIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// The path is never closed: it starts at (10, 22) and ends at (31, 22), leaving the
		// cloud's base open.
		Path2D cloud = new Path2D.Double();
		cloud.moveTo(10, 22);
		cloud.lineTo(7, 22);
		cloud.lineTo(4, 19);
		cloud.lineTo(5, 14);
		cloud.lineTo(10, 12);
		cloud.lineTo(14, 6);
		cloud.lineTo(22, 5);
		cloud.lineTo(27, 9);
		cloud.lineTo(32, 9);
		cloud.lineTo(36, 14);
		cloud.lineTo(35, 20);
		cloud.lineTo(31, 22);
		g2d.draw(cloud);
		g2d.draw(new RoundRectangle2D.Double(6, 26, 28, 9, 2, 2));
		g2d.fill(new Ellipse2D.Double(27, 29, 3, 3));
		g2d.setTransform(saved);
	}
}
