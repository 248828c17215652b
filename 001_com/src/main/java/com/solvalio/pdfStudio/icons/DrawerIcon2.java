/*
 * Draws a scalable glyph of two stacked rounded boxes, each split into a wide left compartment and
 * a narrower right one, with a small accent shape in each right compartment. paintGlyph scales the
 * incoming Graphics2D and fills the box outline in the base or disabled color. It then fills the
 * accent path in the separate `color` field and restores the caller's transform. The size, color
 * and paint fields are inherited from BaseIcon.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DrawerIcon2 extends BaseIcon {
	public DrawerIcon2(int size) {
		// Only stores the size in the inherited field; nothing is drawn until BaseIcon calls
		// paintGlyph.
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		// The caller's transform is saved here and popped at the end, so the scaling below does
		// not leak into later painting on the same Graphics2D.
		LinkedList<AffineTransform> undoStack = new LinkedList<AffineTransform>();
		undoStack.push(g2d.getTransform());
		// Scales both axes by 1.6 × 16 = 25.6 with no translation, so the 2–38 design coordinates
		// map to 51.2–972.8 in the incoming space.
		g2d.transform(new AffineTransform(1.6f * 16, 0, 0, 1.6f * 16, 0, 0));

		// One path holds both boxes. Each inner subpath runs opposite to its outer rounded
		// rectangle, so under GeneralPath's default non-zero winding rule they cut holes.
		// Reversing any inner subpath would fill its compartment solid.
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(35.0, 37.0);
		p1.lineTo(5.0, 37.0);
		p1.curveTo(3.3499999999999996, 37.0, 1.9999999999999993, 35.65, 1.9999999999999993, 34.0);
		p1.lineTo(1.9999999999999993, 25.0);
		p1.curveTo(1.9999999999999993, 23.35, 3.3499999999999996, 22.0, 4.999999999999999, 22.0);
		p1.lineTo(34.99999999999998, 22.0);
		p1.curveTo(36.64999999999998, 22.0, 37.99999999999998, 23.35, 37.99999999999998, 25.0);
		p1.lineTo(37.99999999999998, 34.0);
		p1.curveTo(37.99999999999998, 35.65, 36.64999999999998, 37.0, 34.99999999999998, 37.0);
		p1.closePath();
		// Right compartment of the lower box, x 25–36 and y 24–35, leaving 2-unit walls against
		// the outer edge at 38 and 37.
		p1.moveTo(25.0, 35.0);
		p1.lineTo(34.99999999999998, 35.0);
		p1.curveTo(35.54999999999998, 35.0, 35.99999999999998, 34.55, 35.99999999999998, 34.0);
		p1.lineTo(35.99999999999998, 25.0);
		p1.curveTo(35.99999999999998, 24.449999999999996, 35.54999999999998, 24.0, 34.99999999999998, 24.0);
		p1.lineTo(25.0, 24.0);
		p1.lineTo(25.0, 35.0);
		p1.closePath();
		// Left compartment, x 4–23; together with the right one it leaves a 2-unit divider between
		// x 23 and 25.
		p1.moveTo(5.0, 24.0);
		p1.curveTo(4.45, 24.0, 4.0, 24.449999999999996, 4.0, 25.0);
		p1.lineTo(4.0, 34.0);
		p1.curveTo(4.0, 34.55, 4.449999999999999, 35.0, 4.999999999999999, 35.0);
		p1.lineTo(23.0, 35.0);
		p1.lineTo(23.0, 24.0);
		p1.lineTo(5.0, 24.0);
		p1.closePath();
		// The upper box repeats the lower one shifted up by 19 units, from y 22–37 to y 3–18.
		p1.moveTo(35.0, 18.0);
		p1.lineTo(5.0, 18.0);
		p1.curveTo(3.3499999999999996, 18.0, 2.0, 16.65, 2.0, 15.0);
		p1.lineTo(2.0, 6.0);
		p1.curveTo(2.0, 4.35, 3.3499999999999996, 3.0, 5.0, 3.0);
		p1.lineTo(35.0, 3.0);
		p1.curveTo(36.65, 3.0, 38.0, 4.35, 38.0, 6.0);
		p1.lineTo(38.0, 15.0);
		p1.curveTo(38.0, 16.65, 36.65, 18.0, 35.0, 18.0);
		p1.closePath();
		p1.moveTo(25.0, 16.0);
		p1.lineTo(35.0, 16.0);
		p1.curveTo(35.55, 16.0, 36.0, 15.55, 36.0, 15.0);
		p1.lineTo(36.0, 6.0);
		p1.curveTo(36.0, 5.45, 35.55, 5.0, 35.0, 5.0);
		p1.lineTo(25.0, 5.0);
		p1.lineTo(25.0, 16.0);
		p1.closePath();
		p1.moveTo(5.0, 5.0);
		p1.curveTo(4.45, 5.0, 4.0, 5.45, 4.0, 6.0);
		p1.lineTo(4.0, 15.0);
		p1.curveTo(4.0, 15.55, 4.449999999999999, 16.0, 4.999999999999999, 16.0);
		p1.lineTo(22.999999999999996, 16.0);
		p1.lineTo(22.999999999999996, 5.0);
		p1.lineTo(4.999999999999999, 5.0);
		p1.closePath();

		// When enabled, the outline uses baseIconColor while the accents below use `color`, so the
		// two parts can differ in color.
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(p1);

		// Two small closed outlines sit inside the holes of the right compartments: one spans x
		// 28.33–31.68, y 6.39–14.61 in the upper box, and the other spans x 27.59–33.45, y
		// 25.32–33.67 in the lower box. Because they lie in cut-out areas, they stay visible
		// against the background.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(31.68, 6.390000000000001);
		p2.lineTo(31.68, 14.610001);
		p2.lineTo(30.03, 14.610001);
		p2.lineTo(30.03, 8.940001);
		p2.curveTo(29.53, 9.290001, 28.75, 9.320001, 28.44, 9.3);
		p2.lineTo(28.33, 9.3);
		p2.lineTo(28.33, 7.76);
		p2.lineTo(28.45, 7.76);
		p2.curveTo(29.93, 7.7200003, 30.240002, 6.54, 30.25, 6.4900002);
		p2.lineTo(30.27, 6.3900003);
		p2.lineTo(31.68, 6.3900003);
		p2.closePath();

		p2.moveTo(33.45, 27.96);
		p2.lineTo(33.45, 27.91);
		p2.curveTo(33.440002, 26.4, 32.24, 25.32, 30.59, 25.32);
		p2.lineTo(30.56, 25.32);
		p2.curveTo(29.56, 25.32, 28.789999, 25.61, 28.26, 26.18);
		p2.curveTo(27.78, 26.69, 27.54, 27.43, 27.59, 28.19);
		p2.lineTo(27.59, 28.310001);
		p2.lineTo(29.24, 28.310001);
		p2.lineTo(29.24, 28.180002);
		p2.curveTo(29.22, 27.900002, 29.26, 27.500002, 29.539999, 27.210003);
		p2.curveTo(29.769999, 26.970003, 30.109999, 26.850002, 30.55, 26.850002);
		p2.curveTo(31.25, 26.850002, 31.74, 27.320002, 31.74, 27.980001);
		p2.curveTo(31.74, 29.02, 31.09, 29.490002, 27.94, 31.760002);
		p2.lineTo(27.69, 31.950003);
		p2.lineTo(27.69, 33.670002);
		p2.lineTo(33.39, 33.670002);
		p2.lineTo(33.39, 32.120003);
		p2.lineTo(29.89, 32.120003);
		p2.curveTo(32.34, 30.650003, 33.45, 29.660004, 33.45, 27.960003);
		p2.closePath();

		// When disabled, both paths use disabledIconColor.
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(p2);

		// Restores the exact transform saved before scaling.
		g2d.setTransform(undoStack.pop());
	}
}
