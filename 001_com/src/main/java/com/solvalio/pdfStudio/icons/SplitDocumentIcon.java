/*
 * Paints a page cut in two: top and bottom halves as open outlines with a dashed cut line at y 20
 * in the gap between them, in the enabled or disabled icon colour.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * Split document: one page cut into two with a dashed line between.
 */
public class SplitDocumentIcon extends BaseIcon {

	public SplitDocumentIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D top = new Path2D.Double();
		top.moveTo(8, 15);
		top.lineTo(8, 3);
		top.lineTo(32, 3);
		top.lineTo(32, 15);
		g2d.draw(top);
		Path2D bottom = new Path2D.Double();
		bottom.moveTo(8, 25);
		bottom.lineTo(8, 37);
		bottom.lineTo(32, 37);
		bottom.lineTo(32, 25);
		g2d.draw(bottom);
		// Separate lines make the dashes: 6 units each with 5-unit gaps, the last cut to a 1-unit
		// stub ending at x 37, all at y 20, midway between the halves' open ends at 15 and 25.
		g2d.draw(new Line2D.Double(3, 20, 9, 20));
		g2d.draw(new Line2D.Double(14, 20, 20, 20));
		g2d.draw(new Line2D.Double(25, 20, 31, 20));
		g2d.draw(new Line2D.Double(36, 20, 37, 20));
		g2d.setTransform(saved);
	}
}
