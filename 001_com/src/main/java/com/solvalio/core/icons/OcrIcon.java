/*
 * Draws a text-recognition icon in BaseIcon's base or disabled colour: four L-shaped corners
 * forming a scan frame, then a bold letter T inside it. The constructor stores the pixel size in
 * the inherited size field, and paintGlyph draws on a 40-unit grid before restoring the caller's
 * transform.
 */
package com.solvalio.core.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * Text recognition: a scan frame with its four corners marked around a large letter T.
 */
public class OcrIcon extends BaseIcon {

	public OcrIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Saved so that the scale applied below does not carry over to later painting; it is put
		// back at the end.
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// Each moveTo starts a separate corner with two 8-unit arms, such as (4,12) to (4,4) to
		// (12,4) at the top left.
		Path2D corners = new Path2D.Double();
		corners.moveTo(4, 12);
		corners.lineTo(4, 4);
		corners.lineTo(12, 4);
		corners.moveTo(28, 4);
		corners.lineTo(36, 4);
		corners.lineTo(36, 12);
		corners.moveTo(36, 28);
		corners.lineTo(36, 36);
		corners.lineTo(28, 36);
		corners.moveTo(12, 36);
		corners.lineTo(4, 36);
		corners.lineTo(4, 28);
		g2d.draw(corners);

		// The thicker stroke sets the letter apart from the frame. The bar runs from x 12 to x 28
		// at y 12, and the stem runs from y 12 down to y 29 at x 20.
		g2d.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2d.draw(new Line2D.Double(12, 12, 28, 12));
		g2d.draw(new Line2D.Double(20, 12, 20, 29));
		g2d.setTransform(saved);
	}
}
