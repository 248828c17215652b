package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * The marker tool: a tilted marker pen with a broad tip over a wide stroke of light colour.
 */
public class MarkerIcon extends BaseIcon {

	public MarkerIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		Color line = enabled ? baseIconColor : disabledIconColor;

		if (line != null) {
			// the stroke the marker leaves, a third opaque
			g2d.setPaint(new Color(line.getRed(), line.getGreen(), line.getBlue(), 85));
			g2d.fill(new Rectangle2D.Double(3, 31, 34, 6));
		}
		g2d.setPaint(line);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Path2D pen = new Path2D.Double();
		pen.moveTo(27, 3);
		pen.lineTo(36, 12);
		pen.lineTo(22, 26);
		pen.lineTo(13, 17);
		pen.closePath();
		pen.moveTo(13, 17);
		pen.lineTo(9, 25);
		pen.lineTo(14, 30);
		pen.lineTo(22, 26);
		g2d.draw(pen);
		g2d.setTransform(saved);
	}
}
