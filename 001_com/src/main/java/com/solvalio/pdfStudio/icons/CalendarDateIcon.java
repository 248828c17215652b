/*
 * Paints a calendar-page glyph in three filled paths: two rounded pegs and a frame in the base
 * paint, then a numeral-shaped mark in the accent paint. The 40-unit design grid is scaled by 25.6
 * so it spans 0 to 1024, and the caller's transform is restored at the end. When enabled is false,
 * every path takes disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class CalendarDateIcon extends BaseIcon {

	public CalendarDateIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> tq = new LinkedList<AffineTransform>();
		// g.transform concatenates with the caller's transform, so the final pop restores this
		// saved copy; without it the caller's Graphics2D would stay scaled by 25.6.
		tq.push(g.getTransform());
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		GeneralPath glyph = new GeneralPath();
		glyph.moveTo(28.0, 10.0);
		glyph.curveTo(27.45, 10.0, 27.0, 9.55, 27.0, 9.0);
		glyph.lineTo(27.0, 2.0);
		glyph.curveTo(27.0, 1.45, 27.45, 1.0, 28.0, 1.0);
		glyph.curveTo(28.55, 1.0, 29.0, 1.45, 29.0, 2.0);
		glyph.lineTo(29.0, 9.0);
		glyph.curveTo(29.0, 9.55, 28.55, 10.0, 28.0, 10.0);
		glyph.closePath();
		glyph.moveTo(12.0, 10.0);
		glyph.curveTo(11.45, 10.0, 11.0, 9.55, 11.0, 9.0);
		glyph.lineTo(11.0, 2.0);
		glyph.curveTo(11.0, 1.45, 11.45, 1.0, 12.0, 1.0);
		glyph.curveTo(12.55, 1.0, 13.0, 1.45, 13.0, 2.0);
		glyph.lineTo(13.0, 9.0);
		glyph.curveTo(13.0, 9.55, 12.55, 10.0, 12.0, 10.0);
		glyph.closePath();
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(glyph);

		// No setPaint comes before this path's fill, so the frame reuses the peg paint set above.
		glyph = new GeneralPath();
		glyph.moveTo(34.0, 37.0);
		glyph.lineTo(6.0, 37.0);
		glyph.curveTo(4.35, 37.0, 3.0, 35.65, 3.0, 34.0);
		glyph.lineTo(3.0, 8.0);
		glyph.curveTo(3.0, 6.35, 4.35, 5.0, 6.0, 5.0);
		glyph.lineTo(34.0, 5.0);
		glyph.curveTo(35.65, 5.0, 37.0, 6.35, 37.0, 8.0);
		glyph.lineTo(37.0, 34.0);
		glyph.curveTo(37.0, 35.65, 35.65, 37.0, 34.0, 37.0);
		glyph.closePath();
		// GeneralPath uses non-zero winding by default. This subpath and the next run opposite to
		// the outer outline, so they cut out the body below y 16 and a header band at y 7 to 14,
		// leaving a 2-unit bar between them.
		glyph.moveTo(5.0, 16.0);
		glyph.lineTo(5.0, 34.0);
		glyph.curveTo(5.0, 34.55, 5.45, 35.0, 6.0, 35.0);
		glyph.lineTo(34.0, 35.0);
		glyph.curveTo(34.55, 35.0, 35.0, 34.55, 35.0, 34.0);
		glyph.lineTo(35.0, 16.0);
		glyph.lineTo(5.0, 16.0);
		glyph.closePath();
		glyph.moveTo(5.0, 14.0);
		glyph.lineTo(35.0, 14.0);
		glyph.lineTo(35.0, 8.0);
		glyph.curveTo(35.0, 7.45, 34.55, 7.0, 34.0, 7.0);
		glyph.lineTo(6.0, 7.0);
		glyph.curveTo(5.45, 7.0, 5.0, 7.45, 5.0, 8.0);
		glyph.lineTo(5.0, 14.0);
		glyph.closePath();
		g.fill(glyph);

		glyph = new GeneralPath();
		glyph.moveTo(20.21, 23.17);
		glyph.curveTo(19.63, 23.88, 18.24, 23.93, 17.8, 23.9);
		glyph.lineTo(17.8, 22.07);
		glyph.curveTo(20.08, 22.02, 20.519999, 20.13, 20.519999, 20.13);
		glyph.lineTo(22.199999, 20.13);
		glyph.lineTo(22.199999, 31.419998);
		glyph.lineTo(20.21, 31.419998);
		glyph.lineTo(20.21, 23.169998);
		glyph.closePath();
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(glyph);

		g.setTransform(tq.pop());
	}
}
