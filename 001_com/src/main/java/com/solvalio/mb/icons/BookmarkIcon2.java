/*
 * Paints a glyph of three rings stacked down the left, centred at heights 7.2, 20 and 32.8. A
 * bracket on the right joins them, running from the top ring to the bottom ring with a branch to
 * the middle one. Everything is one GeneralPath filled once in baseIconColor, or disabledIconColor
 * when not selected. It is drawn on a design grid of roughly 40 units scaled by 25.6, and the
 * caller's transform is restored afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BookmarkIcon2 extends BaseIcon {

	public BookmarkIcon2(int a_size) {
		size = a_size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean a_bIsSelected) {
		// Saves the incoming transform; the pop at the end undoes the 25.6 scale applied next.
		LinkedList<AffineTransform> transformStates = new LinkedList<AffineTransform>();
		transformStates.push(g.getTransform());

		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		// This first subpath traces the outer edge of the rings and the bracket together. For
		// example, the top ring runs from y 3.0 to 11.4 around centre (8.8, 7.2), a radius of 4.2,
		// and opens on its right into the bracket arm at x 12.88.
		GeneralPath strokeShape = new GeneralPath();
		strokeShape.moveTo(18.000000, 8.200000);
		strokeShape.lineTo(12.880000, 8.200000);
		strokeShape.curveTo(12.430000, 10.030000, 10.770000, 11.400000, 8.800000, 11.400000);
		strokeShape.curveTo(6.480000, 11.400000, 4.600000, 9.520000, 4.600000, 7.200000);
		strokeShape.curveTo(4.600000, 4.880000, 6.480000, 3.000000, 8.800000, 3.000000);
		strokeShape.curveTo(10.770000, 3.000000, 12.430000, 4.370000, 12.880000, 6.200000);
		strokeShape.lineTo(18.000000, 6.200000);
		// The bracket's outer side runs at x 21 and its inner side at x 19, so the connecting bar
		// is 2 units thick; the middle ring meets it through the arm between y 19 and 21.
		strokeShape.curveTo(18.650000, 6.200000, 21.000000, 7.550000, 21.000000, 9.200000);
		strokeShape.lineTo(21.000000, 30.800000);
		strokeShape.curveTo(21.000000, 32.450000, 18.650000, 33.800000, 18.000000, 33.800000);
		strokeShape.lineTo(12.880000, 33.800000);
		strokeShape.curveTo(12.430000, 35.630000, 10.770000, 37.000000, 8.800000, 37.000000);
		strokeShape.curveTo(6.480000, 37.000000, 4.600000, 35.120000, 4.600000, 32.800000);
		strokeShape.curveTo(4.600000, 30.480000, 6.480000, 28.600000, 8.800000, 28.600000);
		strokeShape.curveTo(10.770000, 28.600000, 12.430000, 29.970000, 12.880000, 31.800000);
		strokeShape.lineTo(18.000000, 31.800000);
		strokeShape.curveTo(18.000000, 31.250000, 18.450000, 30.800000, 19.000000, 30.800000);
		strokeShape.lineTo(19.000000, 21.000000);
		strokeShape.lineTo(12.880000, 21.000000);
		strokeShape.curveTo(12.430000, 22.830000, 10.770000, 24.200000, 8.800000, 24.200000);
		strokeShape.curveTo(6.480000, 24.200000, 4.600000, 22.320000, 4.600000, 20.000000);
		strokeShape.curveTo(4.600000, 17.680000, 6.480000, 15.800000, 8.800000, 15.800000);
		strokeShape.curveTo(10.770000, 15.800000, 12.430000, 17.170000, 12.880000, 19.000000);
		strokeShape.lineTo(19.000000, 19.000000);
		strokeShape.lineTo(19.000000, 9.200000);
		strokeShape.curveTo(19.000000, 8.650000, 18.550000, 8.200000, 18.000000, 8.200000);
		strokeShape.closePath();
		// The remaining three subpaths are circles of radius 2.2 at the same three centres,
		// starting here with the bottom ring at (8.8, 32.8). They lie inside the first contour,
		// and the single fill resolves them with the default non-zero winding rule.
		strokeShape.moveTo(8.800000, 30.600000);
		strokeShape.curveTo(7.590000, 30.600000, 6.600000, 31.590000, 6.600000, 32.800000);
		strokeShape.curveTo(6.600000, 34.010000, 7.590000, 35.000000, 8.800000, 35.000000);
		strokeShape.curveTo(10.010000, 35.000000, 11.000000, 34.010000, 11.000000, 32.800000);
		strokeShape.curveTo(11.000000, 31.590000, 10.010000, 30.600000, 8.800000, 30.600000);
		strokeShape.closePath();
		strokeShape.moveTo(8.800000, 17.800000);
		strokeShape.curveTo(7.590000, 17.800000, 6.600000, 18.790000, 6.600000, 20.000000);
		strokeShape.curveTo(6.600000, 21.210000, 7.590000, 22.200000, 8.800000, 22.200000);
		strokeShape.curveTo(10.010000, 22.200000, 11.000000, 21.210000, 11.000000, 20.000000);
		strokeShape.curveTo(11.000000, 18.700000, 10.010000, 17.800000, 8.800000, 17.800000);
		strokeShape.closePath();
		strokeShape.moveTo(8.800000, 5.000000);
		strokeShape.curveTo(7.590000, 5.000000, 6.600000, 5.990000, 6.600000, 7.200000);
		strokeShape.curveTo(6.600000, 8.410000, 7.590000, 9.400000, 8.800000, 9.400000);
		strokeShape.curveTo(10.010000, 9.400000, 11.000000, 8.410000, 11.000000, 7.200000);
		strokeShape.curveTo(11.000000, 5.990000, 10.010000, 5.000000, 8.800000, 5.000000);
		strokeShape.closePath();

		// Selection changes only the colour; the shape is identical in both states.
		g.setPaint(a_bIsSelected ? baseIconColor : disabledIconColor);
		g.fill(strokeShape);

		g.setTransform(transformStates.pop());
	}
}
