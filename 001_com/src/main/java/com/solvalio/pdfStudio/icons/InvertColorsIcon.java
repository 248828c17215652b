/*
 * Paints a circle outline with its left half filled, in the enabled or disabled icon colour.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Invert colours: a circle, half of it filled.
 */
public class InvertColorsIcon extends BaseIcon {

	public InvertColorsIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new Ellipse2D.Double(5, 5, 30, 30));
		// The arc starts at 90 degrees, the top, and sweeps 180 counter-clockwise to the bottom,
		// so the CHORD closure gives the left half disc of the same 30-unit circle that was
		// outlined.
		Path2D half = new Path2D.Double();
		half.append(new Arc2D.Double(5, 5, 30, 30, 90, 180, Arc2D.CHORD), false);
		g2d.fill(half);
		g2d.setTransform(saved);
	}
}
