/*
 * Paints a glyph made of two filled paths onto a Graphics2D. The first is a single solid path in
 * the base color, and the second is a group of small squares and a bent bar in the accent color.
 * Both switch to the disabled color when bEnabled is false. The incoming transform is saved, a
 * uniform 25.6 scale is applied so the path coordinates below stay small, and the saved transform
 * is put back at the end so later drawing on the same Graphics2D is unaffected.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FileGridIcon extends BaseIcon {

	/**
	 * Only stores the size; the colors read in paintGlyph are inherited fields, not set here.
	 */
	public FileGridIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		// Stack of saved transforms; every push needs a matching pop so the Graphics2D leaves this
		// method with the transform it came in with.
		LinkedList<AffineTransform> allTransforms = new LinkedList<AffineTransform>();

		allTransforms.push(g2d.getTransform());
		// Scales both axes by 25.6 with no shear or offset, so a path point at (38, 34) lands at
		// (972.8, 870.4) in the incoming coordinate space.
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));
		GeneralPath p = new GeneralPath();
		// One closed outline, two units thick with a rounded inner corner, filled with the
		// non-zero winding rule that a default GeneralPath uses.
		p.moveTo(38.0, 34.0);
		p.lineTo(9.0, 34.0);
		p.curveTo(7.35, 34.0, 6.0, 32.65, 6.0, 31.0);
		p.lineTo(6.0, 2.0);
		p.lineTo(8.0, 2.0);
		p.lineTo(8.0, 31.0);
		p.curveTo(8.0, 31.55, 8.45, 32.0, 9.0, 32.0);
		p.lineTo(38.0, 32.0);
		p.lineTo(38.0, 34.0);
		p.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);

		// Several separate closed subpaths, each started by its own moveTo, all filled together in
		// one call with one paint.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(32.0, 38.0);
		p2.lineTo(30.0, 38.0);
		p2.lineTo(30.0, 36.0);
		p2.lineTo(32.0, 36.0);
		p2.lineTo(32.0, 38.0);
		p2.closePath();
		p2.moveTo(32.0, 34.0);
		p2.lineTo(30.0, 34.0);
		p2.lineTo(30.0, 32.0);
		p2.lineTo(32.0, 32.0);
		p2.lineTo(32.0, 34.0);
		p2.closePath();
		p2.moveTo(32.0, 30.0);
		p2.lineTo(30.0, 30.0);
		p2.lineTo(30.0, 28.0);
		p2.lineTo(32.0, 28.0);
		p2.lineTo(32.0, 30.0);
		p2.closePath();
		p2.moveTo(32.0, 26.0);
		p2.lineTo(30.0, 26.0);
		p2.lineTo(30.0, 11.0);
		p2.curveTo(30.0, 10.45, 29.55, 10.0, 29.0, 10.0);
		p2.lineTo(14.0, 10.0);
		p2.lineTo(14.0, 8.0);
		p2.lineTo(29.0, 8.0);
		p2.curveTo(30.65, 8.0, 32.0, 9.35, 32.0, 11.0);
		p2.lineTo(32.0, 26.0);
		p2.closePath();
		p2.moveTo(12.0, 10.0);
		p2.lineTo(10.0, 10.0);
		p2.lineTo(10.0, 8.0);
		p2.lineTo(12.0, 8.0);
		p2.lineTo(12.0, 10.0);
		p2.closePath();
		p2.moveTo(8.0, 10.0);
		p2.lineTo(6.0, 10.0);
		p2.lineTo(6.0, 8.0);
		p2.lineTo(8.0, 8.0);
		p2.lineTo(8.0, 10.0);
		p2.closePath();
		p2.moveTo(4.0, 10.0);
		p2.lineTo(2.0, 10.0);
		p2.lineTo(2.0, 8.0);
		p2.lineTo(4.0, 8.0);
		p2.lineTo(4.0, 10.0);
		p2.closePath();
		// Uses the inherited color field rather than baseIconColor, so this part can differ from
		// the first path while enabled; when disabled, both paths share disabledIconColor.
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(p2);

		// Restores the transform saved on entry; without it the 25.6 scale would compound on the
		// next paint that reuses this Graphics2D.
		g2d.setTransform(allTransforms.pop());
	}
}
