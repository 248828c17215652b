/*
 * Paints a glyph in two layers onto a Graphics2D. The first layer is an outlined shape, an outer
 * contour with an inner contour cut out, filled in the base color. The second is a small circle
 * above a thin rectangle, filled in the accent color. Drawing runs under a 25.6 scale, and the
 * second layer adds a nested translation; each transform is pushed before it changes and popped in
 * reverse order, so the Graphics2D ends with its entry transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FolderIcon3 extends BaseIcon {

	public FolderIcon3(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> allTransforms = new LinkedList<AffineTransform>();

		allTransforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));
		// Two closed subpaths; the inner one is traced in the opposite direction, so the non-zero
		// winding rule leaves it empty and only a two-unit wall is filled.
		GeneralPath p = new GeneralPath();
		p.moveTo(34.0, 36.08);
		p.lineTo(6.0, 36.08);
		p.curveTo(4.35, 36.08, 3.0, 34.730003, 3.0, 33.08);
		p.lineTo(3.0, 12.080002);
		p.curveTo(3.0, 10.420002, 4.35, 9.080002, 6.0, 9.080002);
		p.lineTo(14.97, 9.080002);
		p.curveTo(15.31, 9.080002, 15.62, 8.910002, 15.8, 8.630002);
		p.lineTo(18.31, 4.820002);
		p.curveTo(18.689999, 4.260002, 19.31, 3.920002, 19.98, 3.920002);
		p.lineTo(20.0, 3.920002);
		p.curveTo(20.68, 3.920002, 21.31, 4.270002, 21.67, 4.850002);
		p.lineTo(24.06, 8.620002);
		p.curveTo(24.25, 8.910002, 24.57, 9.080002, 24.91, 9.080002);
		p.lineTo(34.0, 9.080002);
		p.curveTo(35.65, 9.080002, 37.0, 10.420002, 37.0, 12.080002);
		p.lineTo(37.0, 33.08);
		p.curveTo(37.0, 34.730003, 35.65, 36.08, 34.0, 36.08);
		p.closePath();
		p.moveTo(35.0, 12.080002);
		p.curveTo(35.0, 11.530002, 34.55, 11.080002, 34.0, 11.080002);
		p.lineTo(24.91, 11.080002);
		p.curveTo(23.88, 11.080002, 22.93, 10.560001, 22.38, 9.6900015);
		p.lineTo(19.98, 5.9200015);
		p.lineTo(17.47, 9.730001);
		p.curveTo(16.92, 10.570002, 15.98, 11.080002, 14.969999, 11.080002);
		p.lineTo(6.0, 11.080002);
		p.curveTo(5.45, 11.080002, 5.0, 11.530002, 5.0, 12.080002);
		p.lineTo(5.0, 33.08);
		p.curveTo(5.0, 33.63, 5.45, 34.08, 6.0, 34.08);
		p.lineTo(34.0, 34.08);
		p.curveTo(34.55, 34.08, 35.0, 33.63, 35.0, 33.08);
		p.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);

		// Saves the already scaled transform before translating, so the first pop below returns to
		// the 25.6 scale rather than to the entry transform.
		allTransforms.push(g2d.getTransform());
		// The translation works in scaled path units: the circle's x of -28.478 plus 46.978 gives
		// 18.5, and its y of 19.533 minus 4.855 gives about 14.68. The rectangle's x becomes 19,
		// so with widths 3 and 2 both shapes center on x = 20.
		g2d.transform(new AffineTransform(1.0f, 0f, 0f, 1.0f, 46.9783f, -4.855247f));
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		// These shapes are filled directly rather than appended to a path, so each fill paints its
		// own shape with the accent paint set just before.
		g2d.fill(new Ellipse2D.Double(-28.47829818725586, 19.53338623046875, 3.0, 3.0));
		g2d.fill(new Rectangle2D.Double(-27.97829818725586, 25.03338623046875, 2.0, 11.0));
		g2d.setTransform(allTransforms.pop());

		// This second pop removes the 25.6 scale and restores the transform saved on entry; with
		// one pop fewer, the scale would stay on the Graphics2D.
		g2d.setTransform(allTransforms.pop());
	}
}
