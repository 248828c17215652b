package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Combo box form field: a field box with a drop-down arrow at its right end.
 */
public class ComboIcon extends BaseIcon {

	public ComboIcon(int iSize) {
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
		g2d.draw(new Line2D.Double(27, 11, 27, 29));
		Path2D arrow = new Path2D.Double();
		arrow.moveTo(29, 18);
		arrow.lineTo(32, 22);
		arrow.lineTo(35, 18);
		g2d.draw(arrow);
		g2d.setTransform(saved);
	}
}
