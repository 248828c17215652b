/*
 * Fills an outlined shape as a BaseIcon glyph: a pointed corner near the upper left, with a narrow
 * stem running to the lower right. The coordinates lie in a 40-unit glyph space that the 25.6
 * scale maps to 1024 units. The whole outline is one GeneralPath of two closed subpaths, filled in
 * a single call, after which the caller's transform is restored.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class EditIcon extends BaseIcon {
	public EditIcon(int iSize) {
		size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean bEnabled) {
		// Save original transform
		AffineTransform original = g2.getTransform();
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		// The saved transform is popped at the end. Without that, every later draw on this
		// Graphics2D would stay scaled by 25.6.
		transformStack.push(original);
		
		// Scale
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		// Draw
		GeneralPath pencil = new GeneralPath();
		// The outer contour includes a narrow stem from about (22.95, 24.37) to (32.73, 31.31). It
		// ends in a rounded cap made by the three short curves.
		pencil.moveTo(33.16d, 14.8d);
		pencil.lineTo(8.63d, 5.41d);
		pencil.curveTo(8.33d, 5.29d, 8.02d, 5.24d, 7.73d, 5.24d);
		pencil.curveTo(6.08d, 5.24d, 4.76d, 6.9199996d, 5.41d, 8.63d);
		pencil.lineTo(14.8d, 33.16d);
		pencil.curveTo(15.21d, 34.22d, 16.17d, 34.76d, 17.130001d, 34.76d);
		pencil.curveTo(18.090002d, 34.76d, 19.03d, 34.239998d, 19.44d, 33.19d);
		pencil.lineTo(22.95d, 24.369999d);
		pencil.lineTo(31.310001d, 32.73d);
		pencil.curveTo(31.500002d, 32.92d, 31.760002d, 33.02d, 32.02d, 33.02d);
		pencil.curveTo(32.28d, 33.02d, 32.54d, 32.920002d, 32.73d, 32.73d);
		pencil.curveTo(33.12d, 32.34d, 33.12d, 31.699999d, 32.73d, 31.31d);
		pencil.lineTo(24.369999d, 22.95d);
		pencil.lineTo(33.19d, 19.44d);
		pencil.curveTo(35.3d, 18.6d, 35.28d, 15.610001d, 33.16d, 14.800001d);
		pencil.closePath();
		// This inner contour runs opposite to the outer one. Under GeneralPath's default non-zero
		// winding rule it is cut out, so the fill leaves only the band between the two contours.
		pencil.moveTo(32.45d, 17.59d);
		pencil.lineTo(23.61d, 21.1d);
		pencil.curveTo(22.470001d, 21.56d, 21.560001d, 22.470001d, 21.1d, 23.61d);
		pencil.lineTo(17.59d, 32.45d);
		pencil.curveTo(17.5d, 32.65d, 17.35d, 32.760002d, 17.130001d, 32.760002d);
		pencil.curveTo(16.910002d, 32.760002d, 16.750002d, 32.65d, 16.670002d, 32.440002d);
		pencil.lineTo(7.28d, 7.92d);
		pencil.curveTo(7.2400002d, 7.81d, 7.2000003d, 7.65d, 7.3300004d, 7.4700003d);
		pencil.curveTo(7.4000006d, 7.36d, 7.55d, 7.2400002d, 7.7300005d, 7.2400002d);
		pencil.curveTo(7.7900004d, 7.2400002d, 7.8500004d, 7.2500005d, 7.9200006d, 7.28d);
		pencil.lineTo(32.440002d, 16.67d);
		pencil.curveTo(32.65d, 16.75d, 32.760002d, 16.9d, 32.760002d, 17.12d);
		pencil.curveTo(32.760002d, 17.340002d, 32.660004d, 17.5d, 32.45d, 17.59d);
		pencil.closePath();
		
		// Unlike the chevron, this uses baseIconColor when enabled, and disabledIconColor
		// otherwise.
		g2.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2.fill(pencil);
		
		// Restore original transform
		g2.setTransform(transformStack.pop());
	}
}
