/*
 * Paints a circle crossed by a diagonal bar as one filled path on a 40-unit grid scaled by 25.6,
 * in `baseIconColor` or `disabledIconColor`, and restores the caller's transform afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class NoEntryIcon extends BaseIcon {

	public NoEntryIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> saveTransforms = new LinkedList<AffineTransform>();
		saveTransforms.push(g2d.getTransform());

		AffineTransform scaleTransform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2d.transform(scaleTransform);

		// The first subpath is a circle of radius 17 around (20, 20). The next two fill the
		// radius-15 interior on either side of the bar but wind the other way, so the non-zero
		// rule removes them. What stays is a 2-unit ring and a bar whose chords, x + y = 41.42 and
		// x + y = 38.58, sit about 2 units apart.
		GeneralPath path = new GeneralPath();
		path.moveTo(20.0, 37.0);
		path.curveTo(15.35, 37.0, 11.14, 35.13, 8.07, 32.1);
		path.curveTo(8.04, 32.079998, 8.009999, 32.05, 7.9799995, 32.019997);
		path.curveTo(7.95, 31.989994, 7.9299994, 31.959997, 7.8999996, 31.929996);
		path.curveTo(4.87, 28.859997, 2.9999995, 24.639996, 2.9999995, 19.999996);
		path.curveTo(3.0, 10.63, 10.63, 3.0, 20.0, 3.0);
		path.curveTo(24.65, 3.0, 28.869999, 4.88, 31.939999, 7.91);
		path.curveTo(31.97, 7.93, 31.989998, 7.96, 32.02, 7.98);
		path.curveTo(32.050003, 8.0, 32.07, 8.03, 32.09, 8.06);
		path.curveTo(35.12, 11.13, 37.0, 15.35, 37.0, 20.0);
		path.curveTo(37.0, 29.369999, 29.369999, 37.0, 20.0, 37.0);
		path.closePath();
		path.moveTo(10.13, 31.29);
		path.curveTo(12.77, 33.600002, 16.220001, 35.0, 20.0, 35.0);
		path.curveTo(28.27, 35.0, 35.0, 28.27, 35.0, 20.0);
		path.curveTo(35.0, 16.22, 33.6, 12.77, 31.29, 10.13);
		path.lineTo(10.13, 31.29);
		path.closePath();
		path.moveTo(20.0, 5.0);
		path.curveTo(11.73, 5.0, 5.0, 11.73, 5.0, 20.0);
		path.curveTo(5.0, 23.78, 6.4, 27.23, 8.71, 29.869999);
		path.lineTo(29.87, 8.71);
		path.curveTo(27.230001, 6.4, 23.78, 5.0, 20.0, 5.0);
		path.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);

		g2d.fill(path);

		g2d.setTransform(saveTransforms.pop());
	}
}
