/*
 * Paints a pencil and the wavy line it leaves, stroked in the enabled or disabled icon colour on
 * the 40-unit grid.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Freehand drawing: a pencil with the wavy line it has drawn.
 */
public class DrawIcon extends BaseIcon {

	public DrawIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// One path holds the closed pencil outline, tip at (9, 30), and a cross line from (25, 7)
		// to (32, 14) near the top end; the second moveTo starts that line as its own subpath, so
		// closePath does not join it to the outline.
		Path2D pencil = new Path2D.Double();
		pencil.moveTo(29, 3);
		pencil.lineTo(36, 10);
		pencil.lineTo(18, 28);
		pencil.lineTo(9, 30);
		pencil.lineTo(11, 21);
		pencil.closePath();
		pencil.moveTo(25, 7);
		pencil.lineTo(32, 14);
		g2d.draw(pencil);

		Path2D line = new Path2D.Double();
		line.moveTo(3, 36);
		line.curveTo(9, 31, 13, 40, 19, 35);
		line.curveTo(24, 31, 28, 39, 36, 35);
		g2d.draw(line);
		g2d.setTransform(saved);
	}
}
