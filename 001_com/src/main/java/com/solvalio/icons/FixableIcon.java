/*
 * Draws a layered glyph in up to three parts: a short rounded bar in the accent colour, a larger
 * outlined body, and, when fix is set, three four-pointed sparkles. The body uses the base colour,
 * or the accent foreground colour when highlighted. Each part is its own path so it can take its
 * own paint. The sparkles are stroked in the background colour and then filled, so they stand out
 * over the body. getCacheKey prefixes "Fix" so the two variants are keyed apart.
 */
package com.solvalio.icons;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FixableIcon extends BaseIcon {

	/**
	 * Selects the sparkle variant; only the constructor sets it here.
	 */
	boolean fix = false;

	public FixableIcon(int size) {
		this.size = size;
	}

	public FixableIcon(int size, boolean fix) {
		this.size = size;
		this.fix = fix;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCacheKey() {
		return (fix ? "Fix" : "") + super.getCacheKey();
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> xforms = new LinkedList<AffineTransform>();
		xforms.push(g2.getTransform());
		// Scales the 40-unit design grid to 1024 units (40 × 25.6).
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath gp = new GeneralPath();
		gp.moveTo(32.31, 28.58);
		gp.lineTo(26.550001, 28.58);
		gp.curveTo(26.000002, 28.58, 25.550001, 28.13, 25.550001, 27.58);
		gp.curveTo(25.550001, 27.03, 26.000002, 26.58, 26.550001, 26.58);
		gp.lineTo(32.31, 26.58);
		gp.curveTo(32.86, 26.58, 33.31, 27.03, 33.31, 27.58);
		gp.curveTo(33.31, 28.13, 32.86, 28.58, 32.31, 28.58);
		gp.closePath();
		// When enabled, this small bar uses color rather than the base icon colour.
		g2.setPaint(enabled ? color : disabledIconColor);
		g2.fill(gp);

		gp = new GeneralPath();
		gp.moveTo(35.25, 33.39);
		gp.lineTo(5.0, 33.39);
		gp.curveTo(3.35, 33.39, 2.0, 32.04, 2.0, 30.39);
		gp.lineTo(2.0, 22.779999);
		gp.curveTo(2.0, 22.779999, 2.0, 22.739998, 2.0, 22.73);
		gp.curveTo(2.01, 22.5, 2.1, 22.3, 2.23, 22.13);
		gp.lineTo(2.23, 22.13);
		gp.curveTo(2.23, 22.13, 2.23, 22.13, 2.23, 22.13);
		gp.lineTo(2.23, 22.13);
		gp.curveTo(2.23, 22.13, 2.27, 22.089998, 2.29, 22.07);
		gp.lineTo(11.5199995, 12.88);
		gp.lineTo(6.5399995, 7.8900003);
		gp.curveTo(6.0099993, 7.3600006, 5.8599997, 6.5800004, 6.1399994, 5.8900003);
		gp.curveTo(6.4199996, 5.2100005, 7.089999, 4.76, 7.8299994, 4.76);
		gp.lineTo(32.43, 4.76);
		gp.curveTo(33.18, 4.76, 33.85, 5.21, 34.13, 5.9100003);
		gp.curveTo(34.41, 6.6000004, 34.24, 7.3900003, 33.7, 7.9000006);
		gp.lineTo(28.630001, 12.89);
		gp.lineTo(37.71, 22.08);
		gp.curveTo(37.71, 22.08, 37.719997, 22.09, 37.73, 22.1);
		gp.lineTo(37.73, 22.1);
		gp.curveTo(37.73, 22.1, 37.73, 22.1, 37.73, 22.1);
		gp.lineTo(37.73, 22.1);
		gp.curveTo(37.73, 22.1, 37.73, 22.1, 37.73, 22.1);
		gp.curveTo(37.73, 22.1, 37.73, 22.1, 37.73, 22.1);
		gp.lineTo(37.73, 22.1);
		gp.curveTo(37.89, 22.27, 37.989998, 22.49, 38.0, 22.74);
		gp.curveTo(38.0, 22.76, 38.0, 22.77, 38.0, 22.789999);
		gp.lineTo(38.0, 30.65);
		gp.curveTo(38.0, 32.17, 36.77, 33.4, 35.25, 33.4);
		gp.closePath();
		// These inner subpaths run opposite to the outer outline, so under the path's default
		// non-zero winding rule they cut holes and leave the body as an outline.
		gp.moveTo(4.0, 23.77);
		gp.lineTo(4.0, 30.39);
		gp.curveTo(4.0, 30.939999, 4.45, 31.39, 5.0, 31.39);
		gp.lineTo(35.25, 31.39);
		gp.curveTo(35.67, 31.39, 36.0, 31.06, 36.0, 30.64);
		gp.lineTo(36.0, 23.77);
		gp.lineTo(4.0, 23.77);
		gp.closePath();
		gp.moveTo(5.42, 21.77);
		gp.lineTo(34.61, 21.77);
		gp.lineTo(26.810001, 13.870001);
		gp.lineTo(13.360002, 13.870001);
		gp.lineTo(5.4300017, 21.77);
		gp.closePath();
		gp.moveTo(13.35, 11.87);
		gp.lineTo(26.810001, 11.87);
		gp.lineTo(32.010002, 6.75);
		gp.lineTo(8.24, 6.75);
		gp.lineTo(13.35, 11.87);
		gp.closePath();
		gp.moveTo(32.31, 6.46);
		gp.curveTo(32.31, 6.46, 32.31, 6.46, 32.31, 6.46);
		gp.lineTo(32.31, 6.46);
		gp.closePath();
		// The disabled colour comes first; an enabled icon uses accentForegroundColor when
		// highlighted and baseIconColor otherwise.
		g2.setPaint(enabled ? highlighted ? accentForegroundColor : baseIconColor : disabledIconColor);
		g2.fill(gp);
		
		// Each sparkle spans 8 units around its centre; for example, the first runs x 2–10 and y
		// 29–37 around (6, 33).
		if (fix) {
			gp = new GeneralPath();
			gp.moveTo(6.0, 37.0);
			gp.lineTo(4.84, 34.16);
			gp.lineTo(2.0, 33.0);
			gp.lineTo(4.84, 31.84);
			gp.lineTo(6.0, 29.0);
			gp.lineTo(7.16, 31.84);
			gp.lineTo(10.0, 33.0);
			gp.lineTo(7.16, 34.16);
			gp.lineTo(6.0, 37.0);
			gp.closePath();
			
			gp.moveTo(14.0, 31.0);
			gp.lineTo(12.84, 28.16);
			gp.lineTo(10.0, 27.0);
			gp.lineTo(12.84, 25.84);
			gp.lineTo(14.0, 23.0);
			gp.lineTo(15.16, 25.84);
			gp.lineTo(18.0, 27.0);
			gp.lineTo(15.16, 28.16);
			gp.lineTo(14.0, 31.0);
			gp.closePath();
			
			gp.moveTo(4.0, 27.1);
			gp.lineTo(2.84, 24.26);
			gp.lineTo(0.0, 23.1);
			gp.lineTo(2.84, 21.94);
			gp.lineTo(4.0, 19.1);
			gp.lineTo(5.16, 21.94);
			gp.lineTo(8.0, 23.1);
			gp.lineTo(5.16, 24.26);
			gp.lineTo(4.0, 27.1);
			gp.closePath();

			// outline the sparkles so they stand apart from the glyph beneath
			g2.setPaint(ColorUtil.colorsMatch(g2.getBackground(), Color.black) ? Color.white : g2.getBackground());
			// In grid units, half of this 6-unit stroke lies outside each sparkle, and the fill
			// below covers the inner half, leaving a 3-unit halo.
			g2.setStroke(new BasicStroke(6.0f));
			g2.draw(gp);
			// Filled after the stroke so the sparkle body covers the inner half of the halo.
			g2.setPaint(enabled ? color : disabledIconColor);
			g2.fill(gp);
			
		}
		
		// Restores the transform pushed at the start.
		g2.setTransform(xforms.pop());
	}
}
