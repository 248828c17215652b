/*
 * Paints a thumb-up hand outline beside a rectangular cuff as one filled path on a 40-unit grid
 * scaled by 25.6. It uses `baseIconColor`, or `disabledIconColor` when not enabled, and restores
 * the caller's transform afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ThumbsUpIcon extends BaseIcon {

	public ThumbsUpIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> saveTransforms = new LinkedList<AffineTransform>();
		saveTransforms.push(g2d.getTransform());

		AffineTransform scaleTransform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2d.transform(scaleTransform);

		// The first subpath is the whole silhouette. The second (hand interior) and third (cuff
		// interior) wind opposite to it, so the non-zero rule cuts both out. What stays is a
		// 2-unit outline plus a 2-unit divider between x 11.4 and 13.4; reversing an inner subpath
		// would fill that region solid.
		GeneralPath path = new GeneralPath();
		path.moveTo(29.08, 37.0);
		path.lineTo(6.4, 37.0);
		path.curveTo(4.75, 37.0, 3.4, 35.65, 3.4, 34.0);
		path.lineTo(3.4, 20.4);
		path.curveTo(3.4, 18.75, 4.75, 17.4, 6.4, 17.4);
		path.lineTo(11.360001, 17.4);
		path.curveTo(11.6, 17.4, 11.81, 17.26, 11.910001, 17.05);
		path.lineTo(17.54, 4.369999);
		path.curveTo(17.900002, 3.549999, 18.7, 3.019999, 19.570002, 2.999999);
		path.curveTo(20.930002, 2.989999, 22.170002, 3.479999, 23.12, 4.419999);
		path.curveTo(24.07, 5.359999, 24.6, 6.609999, 24.6, 7.939999);
		path.lineTo(24.6, 13.589999);
		path.curveTo(24.6, 13.919999, 24.87, 14.19, 25.2, 14.19);
		path.lineTo(30.800001, 14.19);
		path.curveTo(32.49, 14.19, 34.100002, 14.929999, 35.2, 16.21);
		path.curveTo(36.3, 17.5, 36.79, 19.189999, 36.530003, 20.869999);
		path.lineTo(34.81, 32.07);
		path.curveTo(34.370003, 34.92, 31.960001, 36.989998, 29.080002, 36.989998);
		path.closePath();
		// Traces the hand interior 2 units inside the silhouette; for example, its bottom edge
		// sits at y 35 against the outer 37.
		path.moveTo(13.4, 35.0);
		path.lineTo(29.08, 35.0);
		path.curveTo(30.97, 35.0, 32.55, 33.64, 32.84, 31.78);
		path.lineTo(34.56, 20.580002);
		path.curveTo(34.73, 19.480001, 34.41, 18.370003, 33.690002, 17.530003);
		path.curveTo(32.97, 16.690002, 31.920002, 16.200003, 30.810001, 16.200003);
		path.lineTo(25.210001, 16.200003);
		path.curveTo(23.78, 16.200003, 22.61, 15.030003, 22.61, 13.600002);
		path.lineTo(22.61, 7.950002);
		path.curveTo(22.61, 7.150002, 22.300001, 6.410002, 21.730001, 5.8500023);
		path.curveTo(21.170002, 5.300002, 20.440002, 5.0000024, 19.660002, 5.0000024);
		path.curveTo(19.640001, 5.0000024, 19.630001, 5.0000024, 19.610003, 5.0000024);
		path.curveTo(19.520002, 5.0000024, 19.420002, 5.0700026, 19.370003, 5.180002);
		path.lineTo(13.740003, 17.860003);
		path.curveTo(13.6500025, 18.060003, 13.540003, 18.240002, 13.410003, 18.410002);
		path.lineTo(13.410003, 35.0);
		path.closePath();
		// Traces the cuff interior: a rectangle from x 5.4 to 11.4 and y 19.4 to 35, with its two
		// left corners rounded at radius 1.
		path.moveTo(6.4, 19.4);
		path.curveTo(5.85, 19.4, 5.4, 19.85, 5.4, 20.4);
		path.lineTo(5.4, 34.0);
		path.curveTo(5.4, 34.55, 5.85, 35.0, 6.4, 35.0);
		path.lineTo(11.4, 35.0);
		path.lineTo(11.4, 19.4);
		path.curveTo(11.4, 19.4, 11.37, 19.4, 11.36, 19.4);
		path.lineTo(6.3999996, 19.4);
		path.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);

		g2d.fill(path);

		g2d.setTransform(saveTransforms.pop());
	}
}
