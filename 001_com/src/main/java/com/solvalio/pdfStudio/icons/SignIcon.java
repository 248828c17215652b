/*
 * Paints a slanted pen above a baseline with a short stroke near the pen's tip, in the enabled or
 * disabled icon colour.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * Signing: a pen over a signature line.
 */
public class SignIcon extends BaseIcon {

	public SignIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D pen = new Path2D.Double();
		pen.moveTo(28, 3);
		pen.lineTo(35, 10);
		pen.lineTo(17, 28);
		pen.lineTo(8, 31);
		pen.lineTo(11, 22);
		pen.closePath();
		g2d.draw(pen);
		// The baseline spans x 4 to 36 at y 36, below the pen tip at (8, 31).
		g2d.draw(new Line2D.Double(4, 36, 36, 36));
		// A short diagonal mark just left of the pen tip, standing 5 units clear of the baseline.
		Path2D stroke = new Path2D.Double();
		stroke.moveTo(5, 31);
		stroke.lineTo(8, 28);
		g2d.draw(stroke);
		g2d.setTransform(saved);
	}
}
