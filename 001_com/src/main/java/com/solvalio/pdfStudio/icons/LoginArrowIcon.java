/*
 * Paints a right-pointing arrow entering a rounded bracket that is open on its left side. The
 * arrow is filled with the accent paint and the bracket with the base paint, and disabledIconColor
 * replaces both when enabled is false. A 40-unit grid is scaled by 25.6 to span 0 to 1024, and the
 * caller's transform is restored at the end.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class LoginArrowIcon extends BaseIcon {

	public LoginArrowIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> tq = new LinkedList<AffineTransform>();
		tq.push(g.getTransform());
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		GeneralPath glyph = new GeneralPath();
		glyph.moveTo(17.42, 28.71);
		glyph.lineTo(16.01, 27.3);
		glyph.lineTo(22.14, 21.169998);
		glyph.lineTo(2.0, 21.169998);
		glyph.lineTo(2.0, 19.169998);
		glyph.lineTo(22.13, 19.169998);
		glyph.lineTo(16.009998, 13.049998);
		glyph.lineTo(17.419998, 11.639998);
		glyph.lineTo(24.329998, 18.55);
		// The rounded tip reaches x 25.01 on the shaft's centre line.
		glyph.curveTo(24.769999, 18.99, 25.009998, 19.56, 25.009998, 20.179998);
		glyph.curveTo(25.009998, 20.799997, 24.769999, 21.38, 24.329998, 21.809998);
		glyph.lineTo(17.419998, 28.719997);
		glyph.closePath();
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(glyph);

		glyph = new GeneralPath();
		// The bracket is one contour, 2 units thick. Its left wall exists only for y 2 to 9 and y
		// 31 to 38, leaving the gap that the arrow shaft at y 19.17 to 21.17 passes through.
		glyph.moveTo(35.0, 38.0);
		glyph.lineTo(14.0, 38.0);
		glyph.curveTo(12.35, 38.0, 11.0, 36.65, 11.0, 35.0);
		glyph.lineTo(11.0, 31.0);
		glyph.lineTo(13.0, 31.0);
		glyph.lineTo(13.0, 35.0);
		glyph.curveTo(13.0, 35.55, 13.45, 36.0, 14.0, 36.0);
		glyph.lineTo(35.0, 36.0);
		glyph.curveTo(35.55, 36.0, 36.0, 35.55, 36.0, 35.0);
		glyph.lineTo(36.0, 5.0);
		glyph.curveTo(36.0, 4.45, 35.55, 4.0, 35.0, 4.0);
		glyph.lineTo(14.0, 4.0);
		glyph.curveTo(13.45, 4.0, 13.0, 4.45, 13.0, 5.0);
		glyph.lineTo(13.0, 9.0);
		glyph.lineTo(11.0, 9.0);
		glyph.lineTo(11.0, 5.0);
		glyph.curveTo(11.0, 3.35, 12.35, 2.0, 14.0, 2.0);
		glyph.lineTo(35.0, 2.0);
		glyph.curveTo(36.65, 2.0, 38.0, 3.35, 38.0, 5.0);
		glyph.lineTo(38.0, 35.0);
		glyph.curveTo(38.0, 36.65, 36.65, 38.0, 35.0, 38.0);
		glyph.closePath();
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(glyph);

		g.setTransform(tq.pop());
	}
}
