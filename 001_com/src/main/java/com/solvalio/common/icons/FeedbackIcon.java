/*
 * Paints a feedback glyph on a 40-unit grid: a speech bubble with a tail at its lower left and
 * three filled dots. The paint method scales the grid, strokes in the enabled or disabled colour
 * and restores the caller's transform.
 */
package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Feedback: a speech bubble with three dots.
 */
public class FeedbackIcon extends BaseIcon {

	public FeedbackIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D bubble = new Path2D.Double();
		bubble.moveTo(5, 6);
		bubble.lineTo(35, 6);
		bubble.lineTo(35, 28);
		bubble.lineTo(16, 28);
		bubble.lineTo(8, 35);
		bubble.lineTo(9, 28);
		bubble.lineTo(5, 28);
		bubble.closePath();
		g2d.draw(bubble);
		// Dot boxes 7.5 apart put their centres at 12.5, 20 and 27.5, spaced evenly about the
		// bubble's middle x of 20.
		g2d.fill(new Ellipse2D.Double(11, 15, 3, 3));
		g2d.fill(new Ellipse2D.Double(18.5, 15, 3, 3));
		g2d.fill(new Ellipse2D.Double(26, 15, 3, 3));
		g2d.setTransform(saved);
	}
}
