/*
 * Draws a scalable glyph of a rounded outline with two lobes meeting at a dip in the top edge,
 * divided into two compartments. paintGlyph saves the caller's transform, scales by 25.6, fills
 * the single path in the base or disabled color, and restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FolderIcon extends BaseIcon {
	public FolderIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> undoStack = new LinkedList<AffineTransform>();
		undoStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(1.6f * 16, 0, 0, 1.6f * 16, 0, 0));

		// The outer subpath runs clockwise on screen. Its top edge curves down from each side to
		// meet at (20, 9.4), which forms the dip between the two lobes.
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(35.0, 34.0);
		p1.lineTo(5.0, 34.0);
		p1.curveTo(3.3499999999999943, 34.0, 1.9999999999999998, 32.65, 1.9999999999999998, 31.0);
		p1.lineTo(1.9999999999999998, 9.0);
		p1.curveTo(1.9999999999999998, 7.350000000000001, 3.3499999999999996, 6.0, 5.0, 6.0);
		p1.lineTo(14.0, 6.0);
		p1.curveTo(16.54, 6.0, 18.77, 7.359999999999999, 20.0, 9.4);
		p1.curveTo(21.23, 7.369999999999999, 23.46, 5.9999995, 26.0, 5.9999995);
		p1.lineTo(35.0, 5.9999995);
		p1.curveTo(36.65, 5.9999995, 38.0, 7.3499994, 38.0, 9.0);
		p1.lineTo(38.0, 31.0);
		p1.curveTo(38.0, 32.65, 36.65, 34.0, 35.0, 34.0);
		p1.closePath();

		// This subpath and the next run counter-clockwise, opposite to the outer one, so the
		// non-zero winding rule cuts them out. What remains is a 2-unit border plus a 2-unit
		// divider from x 19 to 21.
		p1.moveTo(21.0, 32.0);
		p1.lineTo(35.0, 32.0);
		p1.curveTo(35.550000000000004, 32.0, 36.0, 31.55, 36.0, 31.0);
		p1.lineTo(36.0, 9.0);
		p1.curveTo(36.0, 8.450000000000001, 35.550000000000004, 8.0, 35.0, 8.0);
		p1.lineTo(26.0, 8.0);
		p1.curveTo(23.240000000000002, 8.0, 21.0, 10.24, 21.0, 13.0);
		p1.lineTo(21.0, 32.0);
		p1.closePath();

		p1.moveTo(5.0, 8.0);
		p1.curveTo(4.45, 8.0, 4.0, 8.45, 4.0, 9.0);
		p1.lineTo(4.0, 31.0);
		p1.curveTo(4.0, 31.55, 4.45, 32.0, 5.0, 32.0);
		p1.lineTo(19.0, 32.0);
		p1.lineTo(19.0, 13.0);
		p1.curveTo(19.0, 10.25, 16.759999999999998, 8.0, 14.0, 8.0);
		p1.lineTo(5.0, 8.0);
		p1.closePath();

		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(p1);

		// Restores the transform saved at the start.
		g2d.setTransform(undoStack.pop());
	}
}
