/*
 * Paints a composite glyph: a picture frame holding a ring and a mountain-like line, a bent arrow
 * below it, and a page with a folded corner to the right. paintGlyph pushes the caller's
 * transform, scales by 25.6, fills four paths and then pops the transform back. The ring and frame
 * take baseIconColor, and the arrow and page take color. When enabled is false, all four use
 * disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DocumentIcon2 extends BaseIcon {

	/**
	 * Create a Document Icon.
	 */
	public DocumentIcon2(int size) {
		super();
		// Only stores size; the paths in paintGlyph do not read it.
		this.size = size;
	}

	/**
	 * Paint the icon.
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		// The caller's transform is pushed here and popped after the last fill, so the scale below
		// is undone before returning.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		// A uniform 25.6 scale: path coordinates run to about 38, which lands near 973 (38 × 25.6
		// = 972.8).
		g.transform(new AffineTransform(25.600000F, 0.000000F, 0.000000F, 25.600000F, 0.000000F, 0.000000F));

		// Ring: an outer circle of radius about 3.07 around (8.06, 8.06) and an inner one of
		// radius about 1.07. The inner subpath runs the opposite way round, so GeneralPath's
		// default non-zero winding rule leaves it unfilled and makes a hole.
		GeneralPath path = new GeneralPath();
		path.moveTo(8.060000, 4.990000);
		path.curveTo(6.3700004, 4.99, 4.9900007, 6.37, 4.9900007, 8.059999);
		path.curveTo(4.9900007, 9.749999, 6.370001, 11.129999, 8.06, 11.129999);
		path.curveTo(9.75, 11.129999, 11.13, 9.759999, 11.13, 8.059999);
		path.curveTo(11.13, 6.3599997, 9.76, 4.99, 8.06, 4.99);
		path.closePath();
		path.moveTo(8.060000, 9.130000);
		path.curveTo(7.4700003, 9.13, 6.9900002, 8.650001, 6.9900002, 8.06);
		path.curveTo(6.9900002, 7.4700003, 7.4700003, 6.9900002, 8.06, 6.9900002);
		path.curveTo(8.650001, 6.9900002, 9.13, 7.4700003, 9.13, 8.06);
		path.curveTo(9.13, 8.650001, 8.650001, 9.13, 8.06, 9.13);
		path.closePath();
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(path);

		// Frame outline 2 units thick spanning 2 to 23 on both axes. It stops at y 10.97 on the
		// right and at x 16.41 along the bottom, leaving the lower right corner open where the
		// page is drawn. A line rises from near the lower left corner through (12.31, 12.19) and
		// dips to (15.8, 14.82).
		path = new GeneralPath();
		path.moveTo(23.000000, 4.250000);
		path.lineTo(23.000000, 10.969999);
		path.lineTo(21.000000, 10.969999);
		path.lineTo(21.0, 4.2499995);
		path.curveTo(21.0, 4.1399994, 20.92, 4.0599995, 20.82, 4.0599995);
		path.lineTo(11.91, 3.9999995);
		path.lineTo(4.19, 3.9999995);
		path.curveTo(4.08, 3.9999995, 4.0, 4.0799994, 4.0, 4.1899996);
		path.lineTo(4.000000, 20.810001);
		path.curveTo(4.000000, 20.910002, 4.090000, 21.000002, 4.190000, 21.000002);
		path.lineTo(4.550000, 21.000002);
		path.lineTo(12.31, 12.1900015);
		path.curveTo(12.700001, 11.740002, 13.250000, 11.480001, 13.840000, 11.450002);
		path.curveTo(14.440001, 11.420002, 15.000000, 11.620002, 15.440001, 12.020001);
		path.lineTo(17.020000, 13.240002);
		path.lineTo(15.800000, 14.820002);
		path.lineTo(14.150001, 13.550001);
		path.curveTo(14.030001, 13.450001, 13.97, 13.4400015, 13.950001, 13.450001);
		path.curveTo(13.910001, 13.450001, 13.860001, 13.450001, 13.820001, 13.510001);
		path.lineTo(7.2100005, 21.0);
		path.lineTo(16.410000, 21.000000);
		path.lineTo(16.410000, 23.000000);
		path.lineTo(4.190000, 23.000000);
		path.curveTo(2.980000, 23.000000, 2.000000, 22.020000, 2.000000, 20.810000);
		path.lineTo(2.000000, 4.190000);
		path.curveTo(2.000000, 2.980000, 2.980000, 2.000000, 4.190000, 2.000000);
		path.lineTo(11.910000, 2.000000);
		path.lineTo(20.830000, 2.060000);
		path.curveTo(22.020000, 2.060000, 23.000000, 3.040000, 23.000000, 4.250000);
		path.closePath();
		g.fill(path);

		// Bent arrow under the frame: a stem of width 2 runs down from y 26 between x 3 and 5,
		// turns right between y 33 and 35, and ends in a head whose tip is near (15, 34).
		path = new GeneralPath();
		path.moveTo(10.710000, 38.710000);
		path.lineTo(9.300000, 37.300000);
		path.lineTo(11.590000, 35.010000);
		path.lineTo(6.000000, 35.010000);
		path.curveTo(4.350000, 35.010000, 3.000000, 33.660000, 3.000000, 32.010000);
		path.lineTo(3.000000, 26.009998);
		path.lineTo(5.000000, 26.009998);
		path.lineTo(5.000000, 32.010000);
		path.curveTo(5.000000, 32.559998, 5.450000, 33.010000, 6.000000, 33.010000);
		path.lineTo(11.590000, 33.010000);
		path.lineTo(9.300000, 30.719997);
		path.lineTo(10.710000, 29.309998);
		path.lineTo(14.710000, 33.309998);
		path.curveTo(15.100000, 33.699997, 15.100000, 34.329998, 14.710000, 34.719997);
		path.lineTo(10.710000, 38.719997);
		path.closePath();
		// Switches to color; the page path below is filled without another setPaint, so it uses
		// this same paint.
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(path);

		// Page: an outer edge from (18.42, 13) to about (37.98, 38) with corner radius near 2.35
		// (20.77 - 18.42), cut diagonally at the top right from (29.1, 13) to (37.7, 21.39).
		path = new GeneralPath();
		path.moveTo(35.650000, 38.000000);
		path.lineTo(20.770000, 38.000000);
		path.curveTo(19.470001, 38.000000, 18.420000, 36.940000, 18.420000, 35.650000);
		path.lineTo(18.420000, 15.350000);
		path.curveTo(18.420000, 14.050000, 19.480000, 13.000000, 20.770000, 13.000000);
		path.lineTo(28.880001, 13.000000);
		path.curveTo(28.880001, 13.000000, 28.970001, 13.000000, 29.020000, 13.000000);
		path.lineTo(29.020000, 13.000000);
		path.curveTo(29.020000, 13.000000, 29.020000, 13.000000, 29.020000, 13.000000);
		path.lineTo(29.020000, 13.000000);
		path.curveTo(29.020000, 13.000000, 29.020000, 13.000000, 29.020000, 13.000000);
		path.lineTo(29.020000, 13.000000);
		path.curveTo(29.020000, 13.000000, 29.020000, 13.000000, 29.020000, 13.000000);
		path.lineTo(29.020000, 13.000000);
		path.curveTo(29.020000, 13.000000, 29.020000, 13.000000, 29.020000, 13.000000);
		path.lineTo(29.020000, 13.000000);
		path.curveTo(29.020000, 13.000000, 29.020000, 13.000000, 29.020000, 13.000000);
		path.lineTo(29.020000, 13.000000);
		path.curveTo(29.020000, 13.000000, 29.070000, 13.000000, 29.100000, 13.010000);
		path.curveTo(29.28, 13.05, 29.44, 13.14, 29.58, 13.27);
		path.curveTo(29.580000, 13.270000, 29.580000, 13.270000, 29.580000, 13.270000);
		path.curveTo(29.580000, 13.270000, 29.580000, 13.270000, 29.580000, 13.270000);
		path.curveTo(29.580000, 13.270000, 29.580000, 13.270000, 29.580000, 13.270000);
		path.lineTo(37.7, 21.39);
		path.lineTo(37.7, 21.39);
		path.curveTo(37.7, 21.39, 37.7, 21.39, 37.7, 21.39);
		path.lineTo(37.7, 21.39);
		path.curveTo(37.7, 21.39, 37.7, 21.39, 37.7, 21.39);
		path.lineTo(37.7, 21.39);
		path.curveTo(37.82, 21.51, 37.9, 21.66, 37.95, 21.82);
		path.lineTo(37.95, 21.82);
		path.curveTo(37.96, 21.869999, 37.97, 21.92, 37.98, 21.98);
		path.lineTo(37.980000, 21.980000);
		path.curveTo(37.980000, 21.980000, 37.980000, 22.060000, 37.980000, 22.100000);
		path.lineTo(37.980000, 35.620003);
		path.curveTo(37.98, 36.920002, 36.92, 37.97, 35.63, 37.97);
		path.closePath();
		// Inner edge of the page wall, 2 units in, stepping around the fold region (x 27.88 to
		// 35.99, y 15 to 23.11); it winds against the outer edge, so the page interior stays
		// unfilled.
		path.moveTo(20.760000, 15.000000);
		path.curveTo(20.570000, 15.000000, 20.410000, 15.160000, 20.410000, 15.350000);
		path.lineTo(20.410000, 35.640000);
		path.curveTo(20.410000, 35.829998, 20.570000, 35.989998, 20.760000, 35.989998);
		path.lineTo(35.640000, 35.989998);
		path.curveTo(35.829998, 35.989998, 35.989998, 35.829998, 35.989998, 35.640000);
		path.lineTo(35.989998, 23.11);
		path.lineTo(30.229998, 23.11);
		path.curveTo(28.929998, 23.11, 27.879997, 22.050001, 27.879997, 20.76);
		path.lineTo(27.879997, 15.0);
		path.lineTo(20.759998, 15.0);
		path.closePath();
		// Triangle inside the fold, from (29.88, 16.41) down to y 21.11 and across to x 34.58; it
		// winds the same way as the inner edge, so it is also left unfilled and the fold shows as
		// an outline.
		path.moveTo(29.880000, 16.410000);
		path.lineTo(29.880000, 20.760000);
		path.curveTo(29.88, 20.95, 30.039999, 21.11, 30.23, 21.11);
		path.lineTo(34.579998, 21.11);
		path.lineTo(29.879997, 16.410000);
		path.closePath();
		g.fill(path);
		// Puts back the transform pushed at the start, removing the 25.6 scale from g.
		g.setTransform(transformStack.pop());
	}

}
