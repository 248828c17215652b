/*
 * Paints two overlapping speech bubbles by overriding BaseIcon's paintGlyph. It saves the
 * Graphics2D transform, scales it by 25.6, and fills the rear bubble outline first. It then fills
 * the front outline on top and restores the saved transform. Each outline is a GeneralPath ring
 * whose inner edge is a second subpath.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class CommentsIcon extends BaseIcon {
	/**
	 * Create a new icon.
	 * @param iSize icon width/height
	 */
	public CommentsIcon(int iSize) {
		size = iSize;
	}

	/**
	 * Paint shapes.
	 * @param g graphics context
	 * @param bMono true to paint with the icon colors, false to paint with the disabled color
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean bMono) {
		// One-element stack: the transform pushed here is popped at the end, so g leaves this
		// method with the transform it came in with.
		LinkedList<AffineTransform> aff = new LinkedList<AffineTransform>();
		aff.push(g.getTransform());

		// Uniform scale of 800 / 31.25 = 25.6 with no shear or offset, applied on top of the
		// existing transform; design point (38, 34) lands at (972.8, 870.4) in the caller's space.
		AffineTransform xform = new AffineTransform(800f / 31.25f, 0f / 31.25f,
				0f / 31.25f, 800f / 31.25f, 0f, 0f);
		g.transform(xform);

		// Commented
		GeneralPath shape2 = new GeneralPath();
		// Rear outline, traced only where the front bubble does not cover it. Its top stops at x =
		// 30 and its right-hand run at x = 32 sits just outside the front bubble's edge at x = 30.
		// It also reuses the front tail's points (9.35, 29.94) and (11.77, 28.08).
		shape2.moveTo(35.38, 9.999999999999996);
		shape2.lineTo(34.0, 9.999999999999996);
		shape2.lineTo(34.0, 8.62);
		shape2.curveTo(34.0, 7.18, 32.82, 5.999999999999997, 31.380000000000003,
				5.999999999999997);
		shape2.lineTo(30.000000000000004, 5.999999999999997);
		shape2.lineTo(30.000000000000004, 7.999999999999997);
		shape2.lineTo(31.380000000000003, 7.999999999999997);
		shape2.curveTo(31.720000000000002, 7.999999999999997, 32.0,
				8.279999999999998, 32.0, 8.62);
		shape2.lineTo(32.0, 27.310000000000002);
		shape2.curveTo(32.0, 27.660000000000004, 31.720000000000002,
				27.939999999999998, 31.380000000000003, 27.939999999999998);
		shape2.lineTo(18.5, 27.939999999999998);
		shape2.curveTo(18.09, 27.939999999999998, 17.69, 28.079999999999998,
				17.39, 28.32);
		shape2.lineTo(12.889999999999999, 31.779999999999998);
		shape2.lineTo(12.91, 29.759999999999998);
		shape2.curveTo(12.91, 29.009999999999998, 12.45, 28.369999999999997,
				11.7699995, 28.079999999999998);
		shape2.lineTo(9.349999, 29.939999999999998);
		shape2.lineTo(10.91, 29.939999999999998);
		shape2.lineTo(10.88, 32.98);
		shape2.curveTo(10.88, 33.52, 11.18, 34.0, 11.66, 34.239999999999995);
		shape2.curveTo(12.139999, 34.48, 12.7, 34.429996, 13.15, 34.1);
		shape2.lineTo(13.36, 33.94);
		shape2.lineTo(14.91, 33.94);
		shape2.lineTo(14.88, 36.98);
		shape2.curveTo(14.88, 37.52, 15.18, 38.0, 15.66, 38.239999999999995);
		shape2.curveTo(15.86, 38.339999999999996, 16.07, 38.39, 16.29, 38.39);
		shape2.curveTo(16.59, 38.39, 16.89, 38.29, 17.15, 38.1);
		shape2.lineTo(22.56, 33.94);
		shape2.lineTo(35.379999999999995, 33.94);
		shape2.curveTo(36.82, 33.94, 38.0, 32.75999999999999, 38.0,
				31.309999999999995);
		shape2.lineTo(38.0, 12.629999999999999);
		shape2.curveTo(38.0, 11.179999999999998, 36.82, 9.999999999999996,
				35.379999999999995, 9.999999999999996);
		shape2.closePath();
		// Inner edge, run opposite to the outer edge so the default non-zero winding rule leaves
		// it unfilled; the ring is 2 units wide (x 36 against 38).
		shape2.moveTo(36.0, 31.31);
		shape2.curveTo(36.0, 31.659999999999997, 35.72,
				31.939999999999998, 35.379999999999995, 31.939999999999998);
		shape2.lineTo(22.5, 31.939999999999998);
		shape2.curveTo(22.09, 31.939999999999998, 21.69, 32.08,
				21.389999999999997, 32.32);
		shape2
				.lineTo(16.89, 35.78);
		shape2.lineTo(16.909999999999997, 33.76);
		shape2.curveTo(16.909999999999997, 33.0, 16.439999999999998,
				32.349999999999994, 15.78, 32.08);
		shape2.lineTo(18.56, 29.939999999999998);
		shape2.lineTo(31.379999999999995, 29.939999999999998);
		shape2.curveTo(32.82, 29.939999999999998, 34.0, 28.759999999999998,
				34.0, 27.309999999999995);
		shape2.lineTo(34.0, 11.999999999999996);
		shape2.lineTo(35.379999999999995, 11.999999999999996);
		shape2.curveTo(35.72, 11.999999999999996, 36.0,
				12.279999999999998, 36.0, 12.629999999999997);
		shape2.lineTo(36.0, 31.309999999999995);
		shape2.closePath();
		// Painted first, so the front bubble filled next lies on top where the two meet.
		g.setPaint(bMono ? baseIconColor : disabledIconColor);
		g.fill(shape2);

		// Front bubble: a rounded box from (2, 2) to (30, 25.94) with a tail reaching down to
		// about y = 30.39.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(27.38, 2.0);
		shape.lineTo(4.62, 2.0);
		shape.curveTo(3.1799998, 2.0, 2.0, 3.1799998, 2.0, 4.62);
		shape.lineTo(2.0, 23.310001);
		shape.curveTo(2.0, 24.760002, 3.1799998, 25.940002, 4.62, 25.940002);
		shape.lineTo(6.91, 25.940002);
		shape.lineTo(6.8799996, 28.970003);
		shape.curveTo(6.8799996, 29.510004, 7.18, 30.000004, 7.66, 30.240004);
		shape.curveTo(7.8599997, 30.340004, 8.08, 30.390003, 8.29, 30.390003);
		shape.curveTo(8.59, 30.390003, 8.89, 30.290003, 9.14, 30.100002);
		shape.lineTo(9.35, 29.940002);
		shape.lineTo(11.77, 28.080002);
		shape.lineTo(14.56, 25.940002);
		shape.lineTo(27.380001, 25.940002);
		shape.curveTo(28.820002, 25.940002, 30.0, 24.760002, 30.0, 23.310001);
		shape.lineTo(30.0, 4.62);
		shape.curveTo(30.0, 3.1799998, 28.82, 2.0, 27.380001, 2.0);
		shape.closePath();
		// Opposite-running inner edge, 2 units in from the outer one, cut out the same way as the
		// rear ring.
		shape.moveTo(28.0, 23.31);
		shape.curveTo(28.0, 23.66, 27.72, 23.939999, 27.38, 23.939999);
		shape.lineTo(14.499999, 23.939999);
		shape.curveTo(14.099999, 23.939999, 13.709999, 24.069998, 13.389999, 24.31);
		shape.lineTo(8.889999, 27.77);
		shape.lineTo(8.91, 25.76);
		shape.curveTo(8.91, 25.28, 8.72, 24.82, 8.38, 24.470001);
		shape.curveTo(8.04, 24.130001, 7.58, 23.94, 7.09, 23.94);
		shape.lineTo(4.62, 23.94);
		shape.curveTo(4.2799997, 23.94, 4.0, 23.66, 4.0, 23.310001);
		shape.lineTo(4.0, 4.62);
		shape.curveTo(4.0, 4.2799997, 4.28, 4.0, 4.62, 4.0);
		shape.lineTo(27.380001, 4.0);
		shape.curveTo(27.720001, 4.0, 28.000002, 4.28, 28.000002, 4.62);
		shape.lineTo(28.000002, 23.310001);
		shape.closePath();
		// The front bubble uses color while the rear uses baseIconColor, so the two can differ
		// when enabled; otherwise both get disabledIconColor.
		g.setPaint(bMono ? color : disabledIconColor);
		g.fill(shape);

		// Without this restore, later painting on g would inherit the 25.6 scale.
		g.setTransform(aff.pop());
	}
}
