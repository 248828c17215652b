package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Push button form field: a raised button with a pointer on it.
 */
public class PushIcon extends BaseIcon {

	public PushIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new RoundRectangle2D.Double(3, 9, 34, 20, 6, 6));
		Path2D pointer = new Path2D.Double();
		pointer.moveTo(19, 15);
		pointer.lineTo(19, 34);
		pointer.lineTo(23, 30);
		pointer.lineTo(27, 37);
		pointer.lineTo(30, 35);
		pointer.lineTo(27, 29);
		pointer.lineTo(32, 29);
		pointer.closePath();
		g2d.draw(pointer);
		g2d.setTransform(saved);
	}
}
