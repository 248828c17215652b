package com.solvalio.notes.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * The eraser tool: a tilted eraser block, its rubber end set off by a line, above the line it
 * wipes along.
 */
public class EraserIcon extends BaseIcon {

	public EraserIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D block = new Path2D.Double();
		block.moveTo(24, 5);
		block.lineTo(36, 17);
		block.lineTo(20, 33);
		block.lineTo(12, 33);
		block.lineTo(5, 26);
		block.closePath();
		g2d.draw(block);
		g2d.draw(new Line2D.Double(14, 15, 26, 27));
		g2d.draw(new Line2D.Double(20, 36, 36, 36));
		g2d.setTransform(saved);
	}
}
