/*
 * Paints a faceted gem with three short rays above it, scaled by 51.2 from a 20-unit grid. Every
 * fill uses the color given at construction, and iRollover is ignored. The caller's transform is
 * saved before drawing and restored after.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ShapeIcon extends BaseIcon {

	public ShapeIcon(int iSize, Color iColor) {
		size = iSize;
		// Stores into the inherited color, which every fill below reads.
		color = iColor;
	}
	
	@Override
	protected void paintGlyph(Graphics2D iG2D, boolean iRollover) {
		LinkedList<AffineTransform> ll = new LinkedList<>();
		ll.push(iG2D.getTransform());
		// The scale maps the 20-unit grid to 0..1024; the gem's center x=10 lands at 512.
		iG2D.transform(new AffineTransform(51.2f, 0.0f, 0.0f, 51.2f, 0.0f, 0.0f));

		GeneralPath path = new GeneralPath();
		// The trapezoid is wound opposite to the gem's outer contour, so under the default
		// non-zero rule it stays unfilled. That leaves a band around the top facet and a solid
		// lower point.
		path.moveTo(12.5787, 7.49996);
		path.lineTo(15.2744, 10.751);
		path.lineTo(4.72537, 10.751);
		path.lineTo(7.42104, 7.49996);
		path.lineTo(12.5787, 7.49996);
		path.closePath();
		path.moveTo(12.5787, 5.83329);
		path.lineTo(7.42104, 5.83329);
		path.curveTo(6.92496, 5.83329, 6.45471, 6.05429, 6.13804, 6.43613);
		path.lineTo(2.97112, 10.2556);
		path.curveTo(2.70212, 10.58, 2.71771, 11.0542, 3.00737, 11.3603);
		path.lineTo(9.39462, 18.1103);
		path.curveTo(9.55904, 18.284, 9.77946, 18.3709, 9.99996, 18.3709);
		path.curveTo(10.2205, 18.3709, 10.4409, 18.284, 10.6053, 18.1103);
		path.lineTo(16.9925, 11.3603);
		path.curveTo(17.2822, 11.0542, 17.2977, 10.58, 17.0288, 10.2556);
		path.lineTo(13.8619, 6.43613);
		path.curveTo(13.5451, 6.05429, 13.0748, 5.83329, 12.5787, 5.83329);
		path.closePath();

		// Graphics2D keeps this paint, so the three ray fills below reuse it without setting it
		// again.
		iG2D.setPaint(color);
		iG2D.fill(path);

		path = new GeneralPath();
		// Vertical ray on x=10, from y≈1.67 to 4.58, 1.25 units wide with rounded ends.
		path.moveTo(9.99987, 1.66663);
		path.curveTo(9.65471, 1.66663, 9.37487, 1.94646, 9.37487, 2.29163);
		path.lineTo(9.37487, 3.95829);
		path.curveTo(9.37487, 4.30346, 9.65471, 4.58329, 9.99987, 4.58329);
		path.curveTo(10.345, 4.58329, 10.6249, 4.30346, 10.6249, 3.95829);
		path.lineTo(10.6249, 2.29163);
		path.curveTo(10.6249, 1.94646, 10.345, 1.66663, 9.99987, 1.66663);
		path.closePath();
		iG2D.fill(path);

		path = new GeneralPath();
		// Left ray slanting from about (3.96,3.23) down to (5.07,5.72).
		path.moveTo(3.95804, 3.23154);
		path.curveTo(3.80904, 3.23154, 3.65946, 3.28454, 3.54004, 3.39204);
		path.curveTo(3.28346, 3.62304, 3.26279, 4.01821, 3.49371, 4.27471);
		path.lineTo(4.60896, 5.51329);
		path.curveTo(4.73237, 5.65038, 4.90262, 5.72013, 5.07362, 5.72013);
		path.curveTo(5.22262, 5.72013, 5.37221, 5.66713, 5.49162, 5.55963);
		path.curveTo(5.74812, 5.32863, 5.76887, 4.93346, 5.53787, 4.67696);
		path.lineTo(4.42271, 3.43829);
		path.curveTo(4.29929, 3.30129, 4.12896, 3.23154, 3.95804, 3.23154);
		path.closePath();

		iG2D.fill(path);

		path = new GeneralPath();
		// Mirror of the left ray about x=10: 20 - 3.958 ≈ 16.042.
		path.moveTo(16.0417, 3.23154);
		path.curveTo(15.8707, 3.23154, 15.7005, 3.30129, 15.577, 3.43838);
		path.lineTo(14.4618, 4.67696);
		path.curveTo(14.2308, 4.93346, 14.2515, 5.32863, 14.508, 5.55963);
		path.curveTo(14.6275, 5.66721, 14.777, 5.72013, 14.926, 5.72013);
		path.curveTo(15.097, 5.72013, 15.2673, 5.65038, 15.3907, 5.51338);
		path.lineTo(16.506, 4.27479);
		path.curveTo(16.737, 4.01829, 16.7162, 3.62304, 16.4597, 3.39213);
		path.curveTo(16.3403, 3.28454, 16.1907, 3.23154, 16.0417, 3.23154);
		path.closePath();

		iG2D.fill(path);

		iG2D.setTransform(ll.pop());
	}
}
