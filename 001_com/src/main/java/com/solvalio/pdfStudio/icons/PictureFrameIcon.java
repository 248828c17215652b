/*
 * Paints a picture-with-plus glyph in three fills: an outer square border in the base paint, then
 * a plus sign and a smaller image outline in the accent paint, each switching to disabledIconColor
 * when enabled is false. A 40-unit grid is scaled by 25.6 to span 0 to 1024, and the caller's
 * transform is saved first and restored last.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class PictureFrameIcon extends BaseIcon {

	public PictureFrameIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> tq = new LinkedList<AffineTransform>();
		tq.push(g.getTransform());
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		GeneralPath glyph = new GeneralPath();
		glyph.moveTo(34.0, 37.0);
		glyph.lineTo(6.0, 37.0);
		glyph.curveTo(4.35, 37.0, 3.0, 35.65, 3.0, 34.0);
		glyph.lineTo(3.0, 6.0);
		glyph.curveTo(3.0, 4.35, 4.35, 3.0, 6.0, 3.0);
		glyph.lineTo(34.0, 3.0);
		glyph.curveTo(35.65, 3.0, 37.0, 4.35, 37.0, 6.0);
		glyph.lineTo(37.0, 34.0);
		glyph.curveTo(37.0, 35.65, 35.65, 37.0, 34.0, 37.0);
		glyph.closePath();
		// This subpath is wound opposite to the outer outline, so the default non-zero rule cuts
		// it out and leaves a 2-unit border, from 3 to 5 and from 35 to 37.
		glyph.moveTo(6.0, 5.0);
		glyph.curveTo(5.45, 5.0, 5.0, 5.45, 5.0, 6.0);
		glyph.lineTo(5.0, 34.0);
		glyph.curveTo(5.0, 34.55, 5.45, 35.0, 6.0, 35.0);
		glyph.lineTo(34.0, 35.0);
		glyph.curveTo(34.55, 35.0, 35.0, 34.55, 35.0, 34.0);
		glyph.lineTo(35.0, 6.0);
		glyph.curveTo(35.0, 5.45, 34.55, 5.0, 34.0, 5.0);
		glyph.lineTo(6.0, 5.0);
		glyph.closePath();
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(glyph);

		glyph = new GeneralPath();
		// The plus is centred at (26.48, 13.53), with 2-unit-wide arms reaching 5.52 each way: x
		// 20.96 to 32 and y 8.01 to 19.05.
		glyph.moveTo(26.48, 19.05);
		glyph.curveTo(25.93, 19.05, 25.48, 18.599998, 25.48, 18.05);
		glyph.lineTo(25.48, 14.529999);
		glyph.lineTo(21.96, 14.529999);
		glyph.curveTo(21.41, 14.529999, 20.96, 14.079999, 20.96, 13.529999);
		glyph.curveTo(20.96, 12.979999, 21.41, 12.529999, 21.96, 12.529999);
		glyph.lineTo(25.48, 12.529999);
		glyph.lineTo(25.48, 9.009998);
		glyph.curveTo(25.48, 8.459998, 25.93, 8.009998, 26.48, 8.009998);
		glyph.curveTo(27.029999, 8.009998, 27.48, 8.459998, 27.48, 9.009998);
		glyph.lineTo(27.48, 12.529999);
		glyph.lineTo(31.0, 12.529999);
		glyph.curveTo(31.55, 12.529999, 32.0, 12.979999, 32.0, 13.529999);
		glyph.curveTo(32.0, 14.079999, 31.55, 14.529999, 31.0, 14.529999);
		glyph.lineTo(27.48, 14.529999);
		glyph.lineTo(27.48, 18.05);
		glyph.curveTo(27.48, 18.599998, 27.029999, 19.05, 26.48, 19.05);
		glyph.closePath();
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(glyph);

		// The image outline leaves its top-right corner open for the plus. Its top edge stops at x
		// 18.72 and its right edge starts at y 21.28, about 2.2 clear of the plus's arms at 20.96
		// and 19.05.
		glyph = new GeneralPath();
		glyph.moveTo(27.75, 32.0);
		glyph.lineTo(11.0, 32.0);
		glyph.curveTo(9.35, 32.0, 8.0, 30.65, 8.0, 29.0);
		glyph.lineTo(8.0, 12.25);
		glyph.curveTo(8.0, 10.6, 9.35, 9.25, 11.0, 9.25);
		glyph.lineTo(18.72, 9.25);
		glyph.lineTo(18.72, 11.25);
		glyph.lineTo(11.0, 11.25);
		glyph.curveTo(10.45, 11.25, 10.0, 11.7, 10.0, 12.25);
		glyph.lineTo(10.0, 29.0);
		glyph.curveTo(10.0, 29.55, 10.45, 30.0, 11.0, 30.0);
		glyph.lineTo(12.43, 30.0);
		glyph.lineTo(20.490002, 20.86);
		glyph.curveTo(21.030003, 20.25, 21.780003, 19.890001, 22.590002, 19.85);
		glyph.curveTo(23.400002, 19.81, 24.180002, 20.09, 24.780003, 20.65);
		glyph.lineTo(28.740002, 24.32);
		glyph.lineTo(28.740002, 21.279999);
		glyph.lineTo(30.740002, 21.279999);
		glyph.lineTo(30.740002, 28.999998);
		glyph.curveTo(30.740002, 30.649998, 29.390001, 31.999998, 27.740002, 31.999998);
		glyph.closePath();
		// This subpath runs opposite to the first one, so it hollows the slope shape into a
		// 2-unit-wide outline.
		glyph.moveTo(15.1, 30.0);
		glyph.lineTo(27.75, 30.0);
		glyph.curveTo(28.3, 30.0, 28.75, 29.55, 28.75, 29.0);
		glyph.lineTo(28.75, 27.05);
		glyph.lineTo(23.43, 22.109999);
		glyph.curveTo(23.23, 21.929998, 22.970001, 21.829998, 22.7, 21.839998);
		glyph.curveTo(22.43, 21.849998, 22.18, 21.969997, 22.0, 22.179998);
		glyph.lineTo(15.1, 29.999998);
		glyph.closePath();
		// This is a circle of radius 3.26 around (14.52, 15.79). Its control offset of 1.8 is
		// 0.552 of the radius, the usual four-curve circle approximation.
		glyph.moveTo(14.52, 19.05);
		glyph.curveTo(12.72, 19.05, 11.26, 17.59, 11.26, 15.789999);
		glyph.curveTo(11.26, 13.989998, 12.72, 12.529999, 14.52, 12.529999);
		glyph.curveTo(16.32, 12.529999, 17.78, 13.989999, 17.78, 15.789999);
		glyph.curveTo(17.78, 17.59, 16.32, 19.05, 14.52, 19.05);
		glyph.closePath();
		// A radius-1.26 circle traced the other way turns the disc above into a ring 3.26 − 1.26 =
		// 2 units thick.
		glyph.moveTo(14.52, 14.52);
		glyph.curveTo(13.820001, 14.52, 13.26, 15.09, 13.26, 15.780001);
		glyph.curveTo(13.26, 16.470001, 13.83, 17.04, 14.52, 17.04);
		glyph.curveTo(15.210001, 17.04, 15.780001, 16.470001, 15.780001, 15.780001);
		glyph.curveTo(15.780001, 15.09, 15.210001, 14.52, 14.52, 14.52);
		glyph.closePath();
		// No setPaint comes before this fill, so the image outline takes the accent paint set for
		// the plus.
		g.fill(glyph);

		g.setTransform(tq.pop());
	}
}
