/*
 * Paints a camera glyph in two passes inside a frame of four corner brackets. The brackets are one
 * GeneralPath filled with baseIconColor. The camera body and its lens form a second GeneralPath
 * filled with the inherited color field. Both passes fall back to disabledIconColor when the icon
 * is not selected. Shapes are built on a grid of about 40 units, scaled by 25.6, and the caller's
 * transform is restored once both fills are done.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CameraIcon2 extends BaseIcon {

	public CameraIcon2(int a_size) {
		size = a_size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean a_bIsSelected) {
		// Holds the transform in effect on entry so the closing pop can reset g after both fills.
		LinkedList<AffineTransform> transformStates = new LinkedList<AffineTransform>();
		transformStates.push(g.getTransform());

		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		// Four closed L-shapes, each 2 units thick with 10-unit legs and an outer corner radius of
		// 3, sitting in the corners of the square from 2 to 38. This first one is bottom-right:
		// from (38, 28) down to (38, 35) and around to (28, 38).
		GeneralPath strokeShape = new GeneralPath();
		strokeShape.moveTo(35.000000, 38.000000);
		strokeShape.lineTo(28.000000, 38.000000);
		strokeShape.lineTo(28.000000, 36.000000);
		strokeShape.lineTo(35.000000, 36.000000);
		strokeShape.curveTo(35.550000, 36.000000, 36.000000, 35.550000, 36.000000, 35.000000);
		strokeShape.lineTo(36.000000, 28.000000);
		strokeShape.lineTo(38.000000, 28.000000);
		strokeShape.lineTo(38.000000, 35.000000);
		strokeShape.curveTo(38.000000, 36.650000, 36.650000, 38.000000, 35.000000, 38.000000);
		strokeShape.closePath();
		strokeShape.moveTo(12.000000, 38.000000);
		strokeShape.lineTo(5.000000, 38.000000);
		strokeShape.curveTo(3.350000, 38.000000, 2.000000, 36.650000, 2.000000, 35.000000);
		strokeShape.lineTo(2.000000, 28.000000);
		strokeShape.lineTo(4.000000, 28.000000);
		strokeShape.lineTo(4.000000, 35.000000);
		strokeShape.curveTo(4.000000, 35.550000, 4.450000, 36.000000, 5.000000, 36.000000);
		strokeShape.lineTo(12.000000, 36.000000);
		strokeShape.lineTo(12.000000, 38.000000);
		strokeShape.closePath();
		strokeShape.moveTo(38.000000, 12.000000);
		strokeShape.lineTo(36.000000, 12.000000);
		strokeShape.lineTo(36.000000, 5.000000);
		strokeShape.curveTo(36.000000, 4.450000, 35.550000, 4.000000, 35.000000, 4.000000);
		strokeShape.lineTo(28.000000, 4.000000);
		strokeShape.lineTo(28.000000, 2.000000);
		strokeShape.lineTo(35.000000, 2.000000);
		strokeShape.curveTo(36.650000, 2.000000, 38.000000, 3.350000, 38.000000, 5.000000);
		strokeShape.lineTo(38.000000, 12.000000);
		strokeShape.closePath();
		strokeShape.moveTo(4.000000, 12.000000);
		strokeShape.lineTo(2.000000, 12.000000);
		strokeShape.lineTo(2.000000, 5.000000);
		strokeShape.curveTo(2.000000, 3.350000, 3.350000, 2.000000, 5.000000, 2.000000);
		strokeShape.lineTo(12.000000, 2.000000);
		strokeShape.lineTo(12.000000, 4.000000);
		strokeShape.lineTo(5.000000, 4.000000);
		strokeShape.curveTo(4.450000, 4.000000, 4.000000, 4.450000, 4.000000, 5.000000);
		strokeShape.lineTo(4.000000, 12.000000);
		strokeShape.closePath();

		// The brackets use baseIconColor while the camera uses color, so the two parts can differ
		// when selected but share disabledIconColor otherwise.
		g.setPaint(a_bIsSelected ? baseIconColor : disabledIconColor);
		g.fill(strokeShape);

		// Camera body: an outer rounded outline from (8.01, 10.29) to (31.99, 29.71), with a
		// raised top section between x 12.6 and 27.37. An inner outline follows 2 units in, for
		// example y 27.71 against 29.71 at the bottom, so the body shows as a 2-unit band.
		GeneralPath fillShape = new GeneralPath();
		fillShape.moveTo(30.070000, 29.710000);
		fillShape.lineTo(9.930000, 29.710000);
		fillShape.curveTo(8.870001, 29.710000, 8.010000, 28.849998, 8.010000, 27.789999);
		fillShape.lineTo(8.010000, 14.959999);
		fillShape.curveTo(8.010000, 13.900000, 8.870000, 13.039999, 9.930000, 13.039999);
		fillShape.lineTo(12.600000, 13.039999);
		fillShape.lineTo(12.820001, 11.859999);
		fillShape.curveTo(12.970000, 10.959999, 13.760000, 10.289999, 14.700001, 10.289999);
		fillShape.lineTo(25.260002, 10.289999);
		fillShape.curveTo(26.180002, 10.289999, 26.980001, 10.949999, 27.150002, 11.859999);
		fillShape.lineTo(27.37, 13.039999);
		fillShape.lineTo(30.070002, 13.039999);
		fillShape.curveTo(31.130001, 13.039999, 31.990002, 13.899999, 31.990002, 14.959999);
		fillShape.lineTo(31.990002, 27.789999);
		fillShape.curveTo(31.990002, 28.849998, 31.130001, 29.710000, 30.070002, 29.710000);
		fillShape.closePath();
		fillShape.moveTo(10.010000, 27.710000);
		fillShape.lineTo(29.990000, 27.710000);
		fillShape.lineTo(29.990000, 15.039999);
		fillShape.lineTo(25.700000, 15.039999);
		fillShape.lineTo(25.200000, 12.289999);
		fillShape.lineTo(14.780001, 12.289999);
		fillShape.lineTo(14.260000, 15.039999);
		fillShape.lineTo(10.010000, 15.039999);
		fillShape.lineTo(10.010000, 27.710000);
		fillShape.closePath();
		fillShape.moveTo(30.070000, 15.040000);
		fillShape.lineTo(30.080000, 15.040000);
		fillShape.lineTo(30.070000, 15.040000);
		fillShape.closePath();
		fillShape.moveTo(14.790000, 12.210000);
		fillShape.lineTo(14.790000, 12.210000);
		fillShape.curveTo(14.790000, 12.210000, 14.790000, 12.210000, 14.790000, 12.210000);
		fillShape.closePath();
		// Lens ring: an outer circle of radius 5.58 around (20, 20.53), spanning x 14.42 to 25.58,
		// followed by an inner circle of radius 3.58. All subpaths share one fill under the
		// default non-zero winding rule.
		fillShape.moveTo(20.000000, 26.110000);
		fillShape.curveTo(16.920000, 26.110000, 14.420000, 23.61, 14.420000, 20.530000);
		fillShape.curveTo(14.420000, 17.45, 16.920000, 14.950001, 20.000000, 14.950001);
		fillShape.curveTo(23.080000, 14.950001, 25.580000, 17.45, 25.580000, 20.530000);
		fillShape.curveTo(25.580000, 23.61, 23.080000, 26.110000, 20.000000, 26.110000);
		fillShape.closePath();
		fillShape.moveTo(20.000000, 16.95);
		fillShape.curveTo(18.020000, 16.95, 16.420000, 18.560001, 16.420000, 20.53);
		fillShape.curveTo(16.420000, 22.500000, 18.03, 24.11, 20.000000, 24.11);
		fillShape.curveTo(21.97, 24.11, 23.580000, 22.500000, 23.580000, 20.53);
		fillShape.curveTo(23.580000, 18.560001, 21.97, 16.95, 20.000000, 16.95);
		fillShape.closePath();

		// The only constructor here never sets color, so the selected body uses whatever value
		// that inherited field already holds.
		g.setPaint(a_bIsSelected ? color : disabledIconColor);
		g.fill(fillShape);

		g.setTransform(transformStates.pop());
	}

}
