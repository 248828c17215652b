/*
 * Paints a four-colour circular glyph from four overlapping paths. paintGlyph saves g's transform,
 * applies two stacked transforms, fills each path in turn and restores the transform. Each fill
 * uses disabledIconColor when bEnabled is false; otherwise it takes a fixed colour, or, when
 * isMonochrome() is true, getDarkIconColor(), color or baseIconColor. Later paths paint over
 * earlier ones, so the first path shows only where the other three leave it uncovered.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class GoogleIcon extends BaseIcon {

	/**
	 * No explicit super() call, but Java still runs the base no-argument constructor before size
	 * is set.
	 */
	public GoogleIcon(int sz) {
		size = sz;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean bEnabled) {
		LinkedList<AffineTransform> _transformStack = new LinkedList<AffineTransform>();
		_transformStack.push(g.getTransform());

		g.transform(new java.awt.geom.AffineTransform(0.007194245f, 0.0f, 0.0f, 0.007194245f, 0.0f, 0.066906475f));
		// Graphics2D.transform concatenates, so this scale-and-shift acts on path points first and
		// the line above acts on its result. For the centre x = 24: 3072 * 24 - 2048 = 71680,
		// times 0.007194245 gives about 515.7; the net scale is about 22.1 per design unit.
		g.transform(new java.awt.geom.AffineTransform(3072.0f, 0.0f, 0.0f, 3072.0f, -2048.0f, -2048.0f));

		java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
		// Outer ring with the bar cut into it, inside the circle of radius 20 around (24, 24);
		// painted first as the base under the other three.
		path.moveTo(43.611, 20.083);
		path.lineTo(42.0, 20.083);
		path.lineTo(42.0, 20.0);
		path.lineTo(24.0, 20.0);
		path.lineTo(24.0, 28.0);
		path.lineTo(35.303, 28.0);
		path.curveTo(33.654003, 32.657, 29.223001, 36.0, 24.0, 36.0);
		path.curveTo(17.373001, 36.0, 12.0, 30.626999, 12.0, 24.0);
		path.curveTo(12.0, 17.373001, 17.373001, 12.0, 24.0, 12.0);
		path.curveTo(27.059, 12.0, 29.842, 13.154, 31.961, 15.039);
		path.lineTo(37.618, 9.382);
		path.curveTo(34.046, 6.053, 29.268, 4.0, 24.0, 4.0);
		path.curveTo(12.955, 4.0, 4.0, 12.955, 4.0, 24.0);
		path.curveTo(4.0, 35.045, 12.955, 44.0, 24.0, 44.0);
		path.curveTo(35.045, 44.0, 44.0, 35.045, 44.0, 24.0);
		path.curveTo(44.0, 22.659, 43.862, 21.35, 43.611, 20.083);
		path.closePath();

		g.setPaint(bEnabled ? (isMonochrome() ? getDarkIconColor() : new java.awt.Color(0xffc107)) : disabledIconColor);
		g.fill(path);

		java.awt.geom.GeneralPath generalPath = new java.awt.geom.GeneralPath();
		// Upper-left arc segment, bounded by the outer circle, the inner radius-12 circle and the
		// diagonal cut ending at (37.618, 9.382).
		generalPath.moveTo(6.306, 14.691);
		generalPath.lineTo(12.877001, 19.51);
		generalPath.curveTo(14.655, 15.108, 18.961, 12.0, 24.0, 12.0);
		generalPath.curveTo(27.059, 12.0, 29.842, 13.154, 31.961, 15.039);
		generalPath.lineTo(37.618, 9.382);
		generalPath.curveTo(34.046, 6.053, 29.268, 4.0, 24.0, 4.0);
		generalPath.curveTo(16.318, 4.0, 9.656, 8.337, 6.306, 14.691);
		generalPath.closePath();

		g.setPaint(bEnabled ? (isMonochrome() ? getDarkIconColor() : new java.awt.Color(0xff3d00)) : disabledIconColor);
		g.fill(generalPath);

		java.awt.geom.GeneralPath generalPath2 = new java.awt.geom.GeneralPath();
		// Lower arc from the bottom of the circle round to the cut points at (31.219, 33.57) on
		// the right and (6.195, 33.079) on the left.
		generalPath2.moveTo(24.0, 44.0);
		generalPath2.curveTo(29.166, 44.0, 33.86, 42.023, 37.409, 38.808);
		generalPath2.lineTo(31.219, 33.57);
		generalPath2.curveTo(29.211, 35.091, 26.715, 36.0, 24.0, 36.0);
		generalPath2.curveTo(18.798, 36.0, 14.381, 32.683, 12.717, 28.054);
		generalPath2.lineTo(6.195, 33.079002);
		generalPath2.curveTo(9.505, 39.556, 16.227, 44.0, 24.0, 44.0);
		generalPath2.closePath();

		g.setPaint(bEnabled ? (isMonochrome() ? color : new java.awt.Color(0x4CAF50)) : disabledIconColor);
		g.fill(generalPath2);

		java.awt.geom.GeneralPath generalPath3 = new java.awt.geom.GeneralPath();
		generalPath3.moveTo(43.611, 20.083);
		generalPath3.lineTo(42.0, 20.083);
		generalPath3.lineTo(42.0, 20.0);
		generalPath3.lineTo(24.0, 20.0);
		generalPath3.lineTo(24.0, 28.0);
		generalPath3.lineTo(35.303, 28.0);
		generalPath3.curveTo(34.511, 30.237, 33.072002, 32.166, 31.216002, 33.571);
		generalPath3.curveTo(31.217001, 33.57, 31.218002, 33.57, 31.219002, 33.569);
		generalPath3.lineTo(37.409, 38.807);
		generalPath3.curveTo(36.971, 39.205, 44.0, 34.0, 44.0, 24.0);
		generalPath3.curveTo(44.0, 22.659, 43.862, 21.35, 43.611, 20.083);
		generalPath3.closePath();

		// Without parentheses the conditionals still nest as bEnabled ? (isMonochrome() ?
		// baseIconColor : fixed colour) : disabledIconColor, matching the three fills above.
		g.setPaint(bEnabled ? isMonochrome() ? baseIconColor : new java.awt.Color(0x1976D2) : disabledIconColor);
		g.fill(generalPath3);

		g.setTransform(_transformStack.pop());
	}

}
