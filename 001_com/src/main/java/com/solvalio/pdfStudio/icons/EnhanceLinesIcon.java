package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Enhance thin lines: a hairline next to a line drawn thicker.
 */
public class EnhanceLinesIcon extends BaseIcon {

	public EnhanceLinesIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D thin = new Path2D.Double();
		thin.moveTo(5, 34);
		thin.lineTo(18, 6);
		g2d.draw(thin);
		g2d.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Path2D thick = new Path2D.Double();
		thick.moveTo(20, 34);
		thick.lineTo(33, 6);
		g2d.draw(thick);
		g2d.setTransform(saved);
	}
}
