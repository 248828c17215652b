/*
 * Paints a batch-processing glyph on a 40-unit grid: the corner of a back page, a closed front
 * page and a ring over the front page's lower right. The paint method scales the grid, strokes in
 * the enabled or disabled colour and restores the caller's transform.
 */
package com.solvalio.common.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Batch processing: a stack of pages with a gear-like cog in front.
 */
public class BatchProcessIcon extends BaseIcon {

	public BatchProcessIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Path2D back = new Path2D.Double();
		back.moveTo(13, 3);
		back.lineTo(32, 3);
		back.lineTo(32, 26);
		g2d.draw(back);
		Path2D page = new Path2D.Double();
		page.moveTo(8, 8);
		page.lineTo(27, 8);
		page.lineTo(27, 31);
		page.lineTo(8, 31);
		page.closePath();
		g2d.draw(page);
		g2d.draw(new Ellipse2D.Double(20, 21, 14, 14));
		// Box 25..29 centres the dot at (27, 28), which is the ring's own centre.
		g2d.fill(new Ellipse2D.Double(25, 26, 4, 4));
		g2d.setTransform(saved);
	}
}
