/*
 * Paints a rounded square with a staircase of 21 small square windows cut into it, all in one path
 * and one fill with the accent paint, or disabledIconColor when enabled is false. Coordinates use
 * a 40-unit grid scaled by 25.6 to span 0 to 1024, and the caller's transform is saved before
 * drawing and restored after.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class CalendarGridIcon extends BaseIcon {

	public CalendarGridIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> tq = new LinkedList<AffineTransform>();
		// Saved so the pop at the end can undo the scale below, because g.transform concatenates
		// onto whatever transform the caller set.
		tq.push(g.getTransform());
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		GeneralPath glyph = new GeneralPath();
		glyph.moveTo(5.0, 3.0);
		// Control points 1.1 from each end give a radius-2 corner: 1.1 / 2 = 0.55, the usual cubic
		// approximation of a quarter circle.
		glyph.curveTo(3.9, 3.0, 3.0, 3.9, 3.0, 5.0);
		glyph.lineTo(3.0, 35.0);
		glyph.curveTo(3.0, 36.1, 3.9, 37.0, 5.0, 37.0);
		glyph.lineTo(35.0, 37.0);
		glyph.curveTo(36.1, 37.0, 37.0, 36.1, 37.0, 35.0);
		glyph.lineTo(37.0, 5.0);
		glyph.curveTo(37.0, 3.9, 36.1, 3.0, 35.0, 3.0);
		// closePath supplies the straight top edge from (35, 3) back to (5, 3).
		glyph.closePath();
		// Each 3 by 3 square runs the opposite way from the outer outline, so under non-zero
		// winding it becomes a hole rather than a filled block. Row r (0 to 5) sits at y = 6 + 5r
		// and holds r + 1 cells at x = 31, 26, 21 and so on leftward, on a 5-unit pitch with
		// 2-unit gaps. The last row at y 31 therefore has x 31 through 6, and the rows total 1 + 2
		// + ... + 6 = 21 cells.
		glyph.moveTo(31.0, 6.0);
		glyph.lineTo(34.0, 6.0);
		glyph.lineTo(34.0, 9.0);
		glyph.lineTo(31.0, 9.0);
		glyph.closePath();
		glyph.moveTo(26.0, 11.0);
		glyph.lineTo(29.0, 11.0);
		glyph.lineTo(29.0, 14.0);
		glyph.lineTo(26.0, 14.0);
		glyph.closePath();
		glyph.moveTo(31.0, 11.0);
		glyph.lineTo(34.0, 11.0);
		glyph.lineTo(34.0, 14.0);
		glyph.lineTo(31.0, 14.0);
		glyph.closePath();
		glyph.moveTo(21.0, 16.0);
		glyph.lineTo(24.0, 16.0);
		glyph.lineTo(24.0, 19.0);
		glyph.lineTo(21.0, 19.0);
		glyph.closePath();
		glyph.moveTo(26.0, 16.0);
		glyph.lineTo(29.0, 16.0);
		glyph.lineTo(29.0, 19.0);
		glyph.lineTo(26.0, 19.0);
		glyph.closePath();
		glyph.moveTo(31.0, 16.0);
		glyph.lineTo(34.0, 16.0);
		glyph.lineTo(34.0, 19.0);
		glyph.lineTo(31.0, 19.0);
		glyph.closePath();
		glyph.moveTo(16.0, 21.0);
		glyph.lineTo(19.0, 21.0);
		glyph.lineTo(19.0, 24.0);
		glyph.lineTo(16.0, 24.0);
		glyph.closePath();
		glyph.moveTo(21.0, 21.0);
		glyph.lineTo(24.0, 21.0);
		glyph.lineTo(24.0, 24.0);
		glyph.lineTo(21.0, 24.0);
		glyph.closePath();
		glyph.moveTo(26.0, 21.0);
		glyph.lineTo(29.0, 21.0);
		glyph.lineTo(29.0, 24.0);
		glyph.lineTo(26.0, 24.0);
		glyph.closePath();
		glyph.moveTo(31.0, 21.0);
		glyph.lineTo(34.0, 21.0);
		glyph.lineTo(34.0, 24.0);
		glyph.lineTo(31.0, 24.0);
		glyph.closePath();
		glyph.moveTo(11.0, 26.0);
		glyph.lineTo(14.0, 26.0);
		glyph.lineTo(14.0, 29.0);
		glyph.lineTo(11.0, 29.0);
		glyph.closePath();
		glyph.moveTo(16.0, 26.0);
		glyph.lineTo(19.0, 26.0);
		glyph.lineTo(19.0, 29.0);
		glyph.lineTo(16.0, 29.0);
		glyph.closePath();
		glyph.moveTo(21.0, 26.0);
		glyph.lineTo(24.0, 26.0);
		glyph.lineTo(24.0, 29.0);
		glyph.lineTo(21.0, 29.0);
		glyph.closePath();
		glyph.moveTo(26.0, 26.0);
		glyph.lineTo(29.0, 26.0);
		glyph.lineTo(29.0, 29.0);
		glyph.lineTo(26.0, 29.0);
		glyph.closePath();
		glyph.moveTo(31.0, 26.0);
		glyph.lineTo(34.0, 26.0);
		glyph.lineTo(34.0, 29.0);
		glyph.lineTo(31.0, 29.0);
		glyph.closePath();
		glyph.moveTo(6.0, 31.0);
		glyph.lineTo(9.0, 31.0);
		glyph.lineTo(9.0, 34.0);
		glyph.lineTo(6.0, 34.0);
		glyph.closePath();
		glyph.moveTo(11.0, 31.0);
		glyph.lineTo(14.0, 31.0);
		glyph.lineTo(14.0, 34.0);
		glyph.lineTo(11.0, 34.0);
		glyph.closePath();
		glyph.moveTo(16.0, 31.0);
		glyph.lineTo(19.0, 31.0);
		glyph.lineTo(19.0, 34.0);
		glyph.lineTo(16.0, 34.0);
		glyph.closePath();
		glyph.moveTo(21.0, 31.0);
		glyph.lineTo(24.0, 31.0);
		glyph.lineTo(24.0, 34.0);
		glyph.lineTo(21.0, 34.0);
		glyph.closePath();
		glyph.moveTo(26.0, 31.0);
		glyph.lineTo(29.0, 31.0);
		glyph.lineTo(29.0, 34.0);
		glyph.lineTo(26.0, 34.0);
		glyph.closePath();
		glyph.moveTo(31.0, 31.0);
		glyph.lineTo(34.0, 31.0);
		glyph.lineTo(34.0, 34.0);
		glyph.lineTo(31.0, 34.0);
		glyph.closePath();
		// A single paint covers the whole glyph; this class never reads baseIconColor.
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(glyph);

		g.setTransform(tq.pop());
	}
}
