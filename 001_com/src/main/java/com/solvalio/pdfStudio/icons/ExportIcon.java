/*
 * Paints an icon of a sheet with a folded corner on the left, three hollow rounded boxes stacked
 * on the right, and a right-pointing arrow from the sheet's open lower corner toward the bottom
 * box. paintGlyph saves the caller's transform and scales path units by 25.6. The sheet and top
 * box are filled in baseIconColor, and the arrow and lower two boxes in color, or all in
 * disabledIconColor when disabled. Finally it restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ExportIcon extends BaseIcon {

	/**
	 * Stores the size in the inherited field; paintGlyph does not read it.
	 */
	public ExportIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isenabled) {
		LinkedList<AffineTransform> atstack = new LinkedList<AffineTransform>();
		atstack.push(g2d.getTransform());

		// Concatenates onto the caller's transform, so box corner (38, 38) lands at (972.8, 972.8)
		// in the caller's space.
		g2d.transform(new AffineTransform(25.600000f, 0.000000f, 0.000000f, 25.600000f, 0.0f, 0.0f));
		
		GeneralPath p = new GeneralPath();
		// The sheet border is a single closed loop that runs along the outside edge and back along
		// the inside, 2 units thick. It stops at y 25.98 on the right and x 12 on the bottom,
		// leaving the lower-right corner open for the arrow.
		p.moveTo(12.0, 35.0);
		p.lineTo(5.0, 35.0);
		p.curveTo(3.35, 35.0, 2.0, 33.65, 2.0, 32.0);
		p.lineTo(2.0, 8.0);
		p.curveTo(2.0, 6.35, 3.35, 5.0, 5.0, 5.0);
		p.lineTo(15.04, 5.0);
		p.curveTo(15.04, 5.0, 15.14, 5.0, 15.18, 5.0);
		p.curveTo(15.18, 5.0, 15.18, 5.0, 15.18, 5.0);
		p.lineTo(15.18, 5.0);
		p.curveTo(15.18, 5.0, 15.2300005, 5.0, 15.25, 5.01);
		p.lineTo(15.25, 5.01);
		// These zero-length segments all sit at (15.25, 5.01) and add no area.
		p.curveTo(15.25, 5.01, 15.25, 5.01, 15.25, 5.01);
		p.curveTo(15.25, 5.01, 15.25, 5.01, 15.25, 5.01);
		p.curveTo(15.25, 5.01, 15.25, 5.01, 15.25, 5.01);
		p.curveTo(15.25, 5.01, 15.25, 5.01, 15.25, 5.01);
		p.curveTo(15.25, 5.01, 15.25, 5.01, 15.25, 5.01);
		p.curveTo(15.25, 5.01, 15.25, 5.01, 15.25, 5.01);
		p.lineTo(15.25, 5.01);
		p.curveTo(15.43, 5.05, 15.59, 5.1400003, 15.73, 5.28);
		p.lineTo(24.68, 14.23);
		p.curveTo(24.880001, 14.429999, 24.98, 14.69, 24.970001, 14.959999);
		p.curveTo(24.970001, 14.959999, 24.970001, 14.98, 24.970001, 14.98);
		p.lineTo(24.970001, 25.98);
		p.lineTo(22.970001, 25.98);
		p.lineTo(22.970001, 15.929999);
		p.lineTo(17.02, 15.929999);
		p.curveTo(15.370001, 15.929999, 14.02, 14.579999, 14.02, 12.929999);
		p.lineTo(14.02, 6.9799995);
		p.lineTo(5.0, 6.9799995);
		p.curveTo(4.45, 6.9799995, 4.0, 7.4299994, 4.0, 7.9799995);
		p.lineTo(4.0, 31.98);
		p.curveTo(4.0, 32.53, 4.45, 32.98, 5.0, 32.98);
		p.lineTo(12.0, 32.98);
		p.lineTo(12.0, 34.98);
		p.closePath();
		// Fold triangle inside the filled corner region; it winds opposite to the border loop, so
		// the non-zero rule cuts it out and the fold appears as an outline.
		p.moveTo(16.05, 8.42);
		p.lineTo(16.05, 12.950001);
		p.curveTo(16.05, 13.500001, 16.5, 13.950001, 17.05, 13.950001);
		p.lineTo(21.55, 13.950001);
		p.lineTo(16.05, 8.42);
		p.closePath();
		// Top box: the outer rounded rectangle (x 30–38, y 2–12) and the inner one (x 32–36, y
		// 4–10) run in opposite directions, leaving a 2-unit frame.
		p.moveTo(36.0, 12.0);
		p.lineTo(32.0, 12.0);
		p.curveTo(30.9, 12.0, 30.0, 11.1, 30.0, 10.0);
		p.lineTo(30.0, 4.0);
		p.curveTo(30.0, 2.9, 30.9, 2.0, 32.0, 2.0);
		p.lineTo(36.0, 2.0);
		p.curveTo(37.1, 2.0, 38.0, 2.9, 38.0, 4.0);
		p.lineTo(38.0, 10.0);
		p.curveTo(38.0, 11.1, 37.1, 12.0, 36.0, 12.0);
		p.closePath();
		p.moveTo(32.0, 4.0);
		p.lineTo(32.0, 10.0);
		p.lineTo(36.0, 10.0);
		p.lineTo(36.0, 4.0);
		p.lineTo(32.0, 4.0);
		p.closePath();

		g2d.setPaint(isenabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);
		
		p = new GeneralPath();
		// Arrow shaft spans x 16 to 23.59 at y 33–35; the head's point reaches about x 27 at y 34.
		p.moveTo(22.71, 38.71);
		p.lineTo(21.3, 37.3);
		p.lineTo(23.59, 35.01);
		p.lineTo(16.0, 35.01);
		p.lineTo(16.0, 33.01);
		p.lineTo(23.59, 33.01);
		p.lineTo(21.3, 30.719997);
		p.lineTo(22.71, 29.309998);
		p.lineTo(26.71, 33.309998);
		p.curveTo(27.099998, 33.699997, 27.099998, 34.329998, 26.71, 34.719997);
		p.lineTo(22.71, 38.719997);
		p.closePath();
		// The bottom (y 28–38) and middle (y 15–25) boxes repeat the top box's frame in the second
		// color.
		p.moveTo(36.0, 38.0);
		p.lineTo(32.0, 38.0);
		p.curveTo(30.9, 38.0, 30.0, 37.1, 30.0, 36.0);
		p.lineTo(30.0, 30.0);
		p.curveTo(30.0, 28.9, 30.9, 28.0, 32.0, 28.0);
		p.lineTo(36.0, 28.0);
		p.curveTo(37.1, 28.0, 38.0, 28.9, 38.0, 30.0);
		p.lineTo(38.0, 36.0);
		p.curveTo(38.0, 37.1, 37.1, 38.0, 36.0, 38.0);
		p.closePath();
		p.moveTo(32.0, 30.0);
		p.lineTo(32.0, 36.0);
		p.lineTo(36.0, 36.0);
		p.lineTo(36.0, 30.0);
		p.lineTo(32.0, 30.0);
		p.closePath();
		p.moveTo(36.0, 25.0);
		p.lineTo(32.0, 25.0);
		p.curveTo(30.9, 25.0, 30.0, 24.1, 30.0, 23.0);
		p.lineTo(30.0, 17.0);
		p.curveTo(30.0, 15.9, 30.9, 15.0, 32.0, 15.0);
		p.lineTo(36.0, 15.0);
		p.curveTo(37.1, 15.0, 38.0, 15.9, 38.0, 17.0);
		p.lineTo(38.0, 23.0);
		p.curveTo(38.0, 24.1, 37.1, 25.0, 36.0, 25.0);
		p.closePath();
		p.moveTo(32.0, 17.0);
		p.lineTo(32.0, 23.0);
		p.lineTo(36.0, 23.0);
		p.lineTo(36.0, 17.0);
		p.lineTo(32.0, 17.0);
		p.closePath();

		g2d.setPaint(isenabled ? color : disabledIconColor);
		g2d.fill(p);
		
		g2d.setTransform(atstack.pop());
	}
	
}
