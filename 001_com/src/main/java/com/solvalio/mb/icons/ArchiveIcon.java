/*
 * Paints one filled glyph in baseIconColor, or in disabledIconColor when not selected. The glyph
 * is a single GeneralPath of three closed subpaths: an outer outline and two inner contours. The
 * path is laid out on a design grid whose coordinates run to about 37. paintGlyph scales that grid
 * up before filling, then puts the caller's transform back so later painting on the same
 * Graphics2D is unaffected.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArchiveIcon extends BaseIcon {
	
	/**
	 * Only stores the requested size in the inherited size field; every colour used later comes
	 * from inherited fields.
	 */
	public ArchiveIcon(int a_size) {
		size = a_size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean a_bIsSelected) {
		// The incoming transform is pushed here and popped at the end, so the scale applied next
		// never outlasts this call.
		LinkedList<AffineTransform> transformStates = new LinkedList<AffineTransform>();
		transformStates.push(g.getTransform());

		// Uniform scale of 25.6 with no translation, so a design coordinate of 40 becomes 1024
		// units; for example, the point (36.6, 19.6) lands at (936.96, 501.76).
		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		
		// All three subpaths are filled by one fill call, so where they overlap is settled by
		// GeneralPath's default non-zero winding rule rather than by separate paints.
		GeneralPath fillShape = new GeneralPath();
		fillShape.moveTo(20.35, 37.000000);
		fillShape.curveTo(19.04, 37.000000, 17.820000, 36.500000, 16.880001, 35.58);
		fillShape.curveTo(15.930001, 34.640003, 15.400002, 33.390003, 15.400002, 32.050003);
		fillShape.lineTo(15.400002, 26.400003);
		fillShape.curveTo(15.400002, 26.070004, 15.130001, 25.800003, 14.800001, 25.800003);
		fillShape.lineTo(9.200001, 25.800003);
		fillShape.curveTo(7.5100007, 25.800003, 5.9000006, 25.060003, 4.8000007, 23.780003);
		fillShape.curveTo(3.7000008, 22.490002, 3.2100005, 20.800003, 3.4700007, 19.120003);
		fillShape.lineTo(5.1900005, 7.920003);
		fillShape.curveTo(5.6300006, 5.070003, 8.040001, 3.0000029, 10.92, 3.0000029);
		fillShape.lineTo(33.6, 3.0000029);
		fillShape.curveTo(35.250000, 3.0000029, 36.600000, 4.350003, 36.600000, 6.000003);
		fillShape.lineTo(36.600000, 19.600002);
		fillShape.curveTo(36.600000, 21.250002, 35.250000, 22.600002, 33.600000, 22.600002);
		fillShape.lineTo(28.640000, 22.600002);
		fillShape.curveTo(28.400000, 22.600002, 28.189999, 22.740002, 28.090000, 22.950003);
		fillShape.lineTo(22.46, 35.630005);
		fillShape.curveTo(22.099998, 36.450005, 21.3, 36.990005, 20.429998, 37.000004);
		fillShape.curveTo(20.399998, 37.000004, 20.369999, 37.000004, 20.349998, 37.000004);
		fillShape.closePath();
		// Second subpath, an inner contour that starts at (10.92, 5) and follows the left part of
		// the outline about 2 units inside it.
		fillShape.moveTo(10.920000, 5.000000);
		fillShape.curveTo(9.030000, 5.000000, 7.450000, 6.350000, 7.160000, 8.220000);
		fillShape.lineTo(5.4399996, 19.420000);
		fillShape.curveTo(5.2699995, 20.520000, 5.5899997, 21.630001, 6.3099995, 22.470000);
		fillShape.curveTo(7.0299997, 23.310000, 8.080000, 23.800000, 9.190000, 23.800000);
		fillShape.lineTo(14.789999, 23.800000);
		fillShape.curveTo(16.22, 23.800000, 17.39, 24.970000, 17.39, 26.400000);
		fillShape.lineTo(17.39, 32.050000);
		fillShape.curveTo(17.39, 32.850000, 17.699999, 33.590000, 18.269999, 34.149998);
		fillShape.curveTo(18.839998, 34.710000, 19.569998, 34.980000, 20.38, 34.989998);
		fillShape.curveTo(20.47, 34.989998, 20.57, 34.920000, 20.619999, 34.809998);
		fillShape.lineTo(26.250000, 22.129997);
		fillShape.curveTo(26.34, 21.929996, 26.450000, 21.749998, 26.580000, 21.579998);
		fillShape.lineTo(26.580000, 5.000000);
		fillShape.lineTo(10.900000, 5.000000);
		fillShape.closePath();
		// Third subpath, a rounded box from x 28.6 to 34.6 and y 5 to 20.6, sitting inside the
		// right-hand block of the outer outline.
		fillShape.moveTo(28.600000, 5.000000);
		fillShape.lineTo(28.600000, 20.600000);
		fillShape.curveTo(28.600000, 20.600000, 28.630001, 20.600000, 28.640001, 20.600000);
		fillShape.lineTo(33.600002, 20.600000);
		fillShape.curveTo(34.15, 20.600000, 34.600002, 20.150000, 34.600002, 19.600000);
		fillShape.lineTo(34.600002, 6.000000);
		fillShape.curveTo(34.600002, 5.450000, 34.15, 5.000000, 33.600002, 5.000000);
		fillShape.lineTo(28.600002, 5.000000);
		fillShape.closePath();
		
		g.setPaint(a_bIsSelected ? baseIconColor : disabledIconColor);
		g.fill(fillShape);

		// Pops the only saved transform, leaving g as the caller handed it.
		g.setTransform(transformStates.pop());	}

}
