package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

/**
 * Cursor position: crosshairs with their coordinates marked on two rulers.
 */
public class CursorPositionIcon extends BaseIcon {

	public CursorPositionIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new Line2D.Double(4, 4, 36, 4));
		g2d.draw(new Line2D.Double(4, 4, 4, 36));
		g2d.draw(new Line2D.Double(22, 8, 22, 36));
		g2d.draw(new Line2D.Double(8, 22, 36, 22));
		g2d.draw(new Ellipse2D.Double(19, 19, 6, 6));
		g2d.setTransform(saved);
	}
}
