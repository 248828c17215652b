/*
 * Paints a glyph of a small rounded box at the top, joined by a triangular frame to a crossbar
 * between two rounded boxes at the bottom. paintGlyph saves the caller's transform and scales by
 * 25.6. It fills the whole outline in baseIconColor, then fills the three box interiors on top in
 * color, then restores the transform. When disabled, every fill uses disabledIconColor, so the
 * glyph becomes a single tone.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

@SuppressWarnings("serial")
public class TrashIcon extends BaseIcon {
	public TrashIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath path = new GeneralPath();

		// Outer silhouette traced in one pass: the top box from x 15 to 25, the two diagonal edges
		// from y 11.55 down to y 28, and the bottom bar with its end boxes, each 10 units square
		// (x 1 to 11 and 29 to 39, y 28 to 38).
		path.moveTo(36.0, 28.0);
	    path.lineTo(32.44, 28.0);
	    path.lineTo(23.579998, 11.549999);
	    path.curveTo(24.429998, 11.0199995, 24.999998, 10.07, 24.999998, 8.999999);
	    path.lineTo(24.999998, 4.999999);
	    path.curveTo(24.999998, 3.349999, 23.649998, 1.999999, 21.999998, 1.999999);
	    path.lineTo(17.999998, 1.999999);
	    path.curveTo(16.349998, 1.999999, 14.999998, 3.349999, 14.999998, 4.999999);
	    path.lineTo(14.999998, 8.999999);
	    path.curveTo(14.999998, 10.069999, 15.569998, 11.019999, 16.419998, 11.549999);
	    path.lineTo(7.56, 28.0);
	    path.lineTo(4.0, 28.0);
	    path.curveTo(2.35, 28.0, 1.0, 29.35, 1.0, 31.0);
	    path.lineTo(1.0, 35.0);
	    path.curveTo(1.0, 36.65, 2.35, 38.0, 4.0, 38.0);
	    path.lineTo(8.0, 38.0);
	    path.curveTo(9.65, 38.0, 11.0, 36.65, 11.0, 35.0);
	    path.lineTo(11.0, 34.0);
	    path.lineTo(29.0, 34.0);
	    path.lineTo(29.0, 35.0);
	    path.curveTo(29.0, 36.65, 30.35, 38.0, 32.0, 38.0);
	    path.lineTo(36.0, 38.0);
	    path.curveTo(37.65, 38.0, 39.0, 36.65, 39.0, 35.0);
	    path.lineTo(39.0, 31.0);
	    path.curveTo(39.0, 29.35, 37.65, 28.0, 36.0, 28.0);
	    path.closePath();
	    // Four inner subpaths follow, each running opposite to the outline so non-zero winding
	    // turns it into a hole. They are the top box interior from x 17 to 23, the left box, the
	    // triangle opening between the diagonals above the crossbar, and the right box.
	    path.moveTo(17.0, 5.0);
	    path.curveTo(17.0, 4.45, 17.45, 4.0, 18.0, 4.0);
	    path.lineTo(22.0, 4.0);
	    path.curveTo(22.55, 4.0, 23.0, 4.45, 23.0, 5.0);
	    path.lineTo(23.0, 9.0);
	    path.curveTo(23.0, 9.31, 22.86, 9.59, 22.63, 9.78);
	    path.curveTo(22.46, 9.92, 22.24, 10.0, 22.0, 10.0);
	    path.lineTo(18.0, 10.0);
	    path.curveTo(17.76, 10.0, 17.54, 9.92, 17.37, 9.78);
	    path.curveTo(17.140001, 9.59, 17.0, 9.309999, 17.0, 9.0);
	    path.lineTo(17.0, 5.0);
	    path.closePath();
	    path.moveTo(9.0, 35.0);
	    path.curveTo(9.0, 35.55, 8.55, 36.0, 8.0, 36.0);
	    path.lineTo(4.0, 36.0);
	    path.curveTo(3.45, 36.0, 3.0, 35.55, 3.0, 35.0);
	    path.lineTo(3.0, 31.0);
	    path.curveTo(3.0, 30.45, 3.45, 30.0, 4.0, 30.0);
	    path.lineTo(8.0, 30.0);
	    path.curveTo(8.24, 30.0, 8.46, 30.08, 8.63, 30.22);
	    path.curveTo(8.86, 30.41, 9.0, 30.689999, 9.0, 31.0);
	    path.lineTo(9.0, 35.0);
	    path.closePath();
	    path.moveTo(29.0, 31.0);
	    path.lineTo(29.0, 32.0);
	    path.lineTo(11.0, 32.0);
	    path.lineTo(11.0, 31.0);
	    path.curveTo(11.0, 29.93, 10.43, 28.98, 9.58, 28.45);
	    path.lineTo(18.439999, 12.0);
	    path.lineTo(21.559998, 12.0);
	    path.lineTo(30.419998, 28.45);
	    path.curveTo(29.569998, 28.980001, 28.999998, 29.93, 28.999998, 31.0);
	    path.closePath();
	    path.moveTo(37.0, 35.0);
	    path.curveTo(37.0, 35.55, 36.55, 36.0, 36.0, 36.0);
	    path.lineTo(32.0, 36.0);
	    path.curveTo(31.45, 36.0, 31.0, 35.55, 31.0, 35.0);
	    path.lineTo(31.0, 31.0);
	    path.curveTo(31.0, 30.69, 31.14, 30.41, 31.37, 30.22);
	    path.curveTo(31.54, 30.08, 31.76, 30.0, 32.0, 30.0);
	    path.lineTo(36.0, 30.0);
	    path.curveTo(36.55, 30.0, 37.0, 30.45, 37.0, 31.0);
	    path.lineTo(37.0, 35.0);
	    path.closePath();

		if (enabled) {
			g2d.setPaint(baseIconColor);
		} else {
			g2d.setPaint(disabledIconColor);
		}

		g2d.fill(path);

		path = new GeneralPath();

		// Repeats the left box's hole as its own shape, so that area is filled with the accent
		// colour instead of showing through.
		path.moveTo(9.0, 31.0);
	    path.lineTo(9.0, 35.0);
	    path.curveTo(9.0, 35.55, 8.55, 36.0, 8.0, 36.0);
	    path.lineTo(4.0, 36.0);
	    path.curveTo(3.45, 36.0, 3.0, 35.55, 3.0, 35.0);
	    path.lineTo(3.0, 31.0);
	    path.curveTo(3.0, 30.45, 3.45, 30.0, 4.0, 30.0);
	    path.lineTo(8.0, 30.0);
	    path.curveTo(8.24, 30.0, 8.46, 30.08, 8.63, 30.22);
	    path.curveTo(8.86, 30.41, 9.0, 30.689999, 9.0, 31.0);
	    path.closePath();

		if (enabled) {
			g2d.setPaint(color);
		} else {
			g2d.setPaint(disabledIconColor);
		}

		g2d.fill(path);

		path = new GeneralPath();

		// Top box interior. No setPaint comes before it, so it reuses the accent or disabled paint
		// chosen for the left box.
		path.moveTo(23.0, 5.0);
	    path.lineTo(23.0, 9.0);
	    path.curveTo(23.0, 9.31, 22.86, 9.59, 22.63, 9.78);
	    path.curveTo(22.46, 9.92, 22.24, 10.0, 22.0, 10.0);
	    path.lineTo(18.0, 10.0);
	    path.curveTo(17.76, 10.0, 17.54, 9.92, 17.37, 9.78);
	    path.curveTo(17.140001, 9.59, 17.0, 9.309999, 17.0, 9.0);
	    path.lineTo(17.0, 5.0);
	    path.curveTo(17.0, 4.45, 17.45, 4.0, 18.0, 4.0);
	    path.lineTo(22.0, 4.0);
	    path.curveTo(22.55, 4.0, 23.0, 4.45, 23.0, 5.0);
	    path.closePath();

		g2d.fill(path);

		path = new GeneralPath();

		// Right box interior, again in the same paint. After this the triangle opening is the only
		// hole in the outline that stays unfilled.
		path.moveTo(37.0, 31.0);
	    path.lineTo(37.0, 35.0);
	    path.curveTo(37.0, 35.55, 36.55, 36.0, 36.0, 36.0);
	    path.lineTo(32.0, 36.0);
	    path.curveTo(31.45, 36.0, 31.0, 35.55, 31.0, 35.0);
	    path.lineTo(31.0, 31.0);
	    path.curveTo(31.0, 30.69, 31.14, 30.41, 31.37, 30.22);
	    path.curveTo(31.54, 30.08, 31.76, 30.0, 32.0, 30.0);
	    path.lineTo(36.0, 30.0);
	    path.curveTo(36.55, 30.0, 37.0, 30.45, 37.0, 31.0);
	    path.closePath();

		g2d.fill(path);

		// Restores the transform pushed at the start, so the 25.6 scale ends with this method.
		g2d.setTransform(transforms.pop());
	}
}
