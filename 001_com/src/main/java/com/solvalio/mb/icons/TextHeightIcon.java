/*
 * Paints a serif capital T beside a tall capped vertical bar, each as its own filled path on a
 * 40-unit grid scaled by 25.6. The T is filled with `baseIconColor` and the bar with the accent
 * `color`. Both fall back to `disabledIconColor` when not enabled, and the caller's transform is
 * restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TextHeightIcon extends BaseIcon {

	public TextHeightIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> saveTransforms = new LinkedList<AffineTransform>();
		saveTransforms.push(g2d.getTransform());

		AffineTransform scaleTransform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2d.transform(scaleTransform);

		// A single outline of the T: a crossbar from x 6 to 24 between y 10.34 and 12.34, 2-unit
		// tabs hanging to y 14.23 at each end, a stem from x 14 to 16, and a foot from x 11 to 19.
		GeneralPath path = new GeneralPath();
		path.moveTo(19.0, 29.67);
		path.lineTo(11.0, 29.67);
		path.lineTo(11.0, 27.67);
		path.lineTo(14.0, 27.67);
		path.lineTo(14.0, 12.34);
		path.lineTo(8.23, 12.34);
		path.curveTo(8.099999, 12.34, 7.9999995, 12.45, 7.9999995, 12.58);
		path.lineTo(7.9999995, 14.23);
		path.lineTo(5.9999995, 14.23);
		path.lineTo(5.9999995, 12.58);
		path.curveTo(5.9999995, 11.35, 6.9999995, 10.34, 8.23, 10.34);
		path.lineTo(21.77, 10.34);
		path.curveTo(23.0, 10.34, 24.0, 11.34, 24.0, 12.58);
		path.lineTo(24.0, 14.23);
		path.lineTo(22.0, 14.23);
		path.lineTo(22.0, 12.58);
		path.curveTo(22.0, 12.45, 21.89, 12.34, 21.77, 12.34);
		path.lineTo(16.0, 12.34);
		path.lineTo(16.0, 27.67);
		path.lineTo(19.0, 27.67);
		path.lineTo(19.0, 29.67);
		path.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);

		g2d.fill(path);

		// The bar runs from x 28 to 30, with round-ended caps from x 24 to 34. It spans y 2 to 38,
		// past both the T's top at 10.34 and its foot at 29.67.
		GeneralPath path1 = new GeneralPath();
		path1.moveTo(33.0, 38.0);
		path1.lineTo(25.0, 38.0);
		path1.curveTo(24.45, 38.0, 24.0, 37.55, 24.0, 37.0);
		path1.curveTo(24.0, 36.45, 24.45, 36.0, 25.0, 36.0);
		path1.lineTo(28.0, 36.0);
		path1.lineTo(28.0, 4.0);
		path1.lineTo(25.0, 4.0);
		path1.curveTo(24.45, 4.0, 24.0, 3.55, 24.0, 3.0);
		path1.curveTo(24.0, 2.45, 24.45, 2.0, 25.0, 2.0);
		path1.lineTo(33.0, 2.0);
		path1.curveTo(33.55, 2.0, 34.0, 2.45, 34.0, 3.0);
		path1.curveTo(34.0, 3.55, 33.55, 4.0, 33.0, 4.0);
		path1.lineTo(30.0, 4.0);
		path1.lineTo(30.0, 36.0);
		path1.lineTo(33.0, 36.0);
		path1.curveTo(33.55, 36.0, 34.0, 36.45, 34.0, 37.0);
		path1.curveTo(34.0, 37.55, 33.55, 38.0, 33.0, 38.0);
		path1.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);

		g2d.fill(path1);

		g2d.setTransform(saveTransforms.pop());
	}
}
