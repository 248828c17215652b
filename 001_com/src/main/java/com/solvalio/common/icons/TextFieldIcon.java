package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Text field form field: a field box with a text cursor in it.
 */
public class TextFieldIcon extends BaseIcon {

	public TextFieldIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new RoundRectangle2D.Double(3, 11, 34, 18, 3, 3));
		g2d.draw(new Line2D.Double(11, 15, 11, 25));
		g2d.draw(new Line2D.Double(8, 15, 14, 15));
		g2d.draw(new Line2D.Double(8, 25, 14, 25));
		g2d.setTransform(saved);
	}
}
