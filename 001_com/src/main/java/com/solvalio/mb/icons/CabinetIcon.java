/*
 * Paints a box glyph in two layers under a transform that paintGlyph sets up and later undoes. The
 * first path is an outer shell with three compartments cut out, plus two bars; it is filled in the
 * base color. The second path, a chevron in the upper-right compartment, is filled afterwards in
 * the accent color, so it lands on top. When disabled, both layers take the disabled color.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CabinetIcon extends BaseIcon {

	public CabinetIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Used as a one-entry stack: the caller's transform is pushed here and popped at the end,
		// so the caller's later painting is not left scaled.
		LinkedList<AffineTransform> stack = new LinkedList<>();
		AffineTransform origxform = g2d.getTransform();
		stack.push(origxform);
		
		// Scales glyph units by 25.6 with no offset; for example, the shell's right edge at 38
		// lands at 972.8 in the caller's space.
		AffineTransform mat = new AffineTransform(2.56E01f, 0f, 0f, 
											2.56E01f, 0f, 0f); 
		g2d.transform(mat);
		
		// outer box
		GeneralPath gp1 = new GeneralPath();
		// This is the shell's outline. The next three subpaths run the opposite way round, so
		// GeneralPath's default non-zero winding rule makes them cut holes instead of adding area.
		gp1.moveTo(22.0f, 35.0f);
		gp1.lineTo(5.0f, 35.0f);
		gp1.curveTo(3.35f, 35.0f, 2.0f, 33.65f, 2.0f, 32.0f);
		gp1.lineTo(2.0f, 8.0f);
		gp1.curveTo(2.0f, 6.35f, 3.35f, 5.0f, 5.0f, 5.0f);
		gp1.lineTo(35.0f, 5.0f);
		gp1.curveTo(36.65f, 5.0f, 38.0f, 6.35f, 38.0f, 8.0f);
		gp1.lineTo(38.0f, 17.0f);
		gp1.curveTo(38.0f, 18.65f, 36.65f, 20.0f, 35.0f, 20.0f);
		gp1.lineTo(25.0f, 20.0f);
		gp1.lineTo(25.0f, 32.0f);
		gp1.curveTo(25.0f, 33.65f, 23.65f, 35.0f, 22.0f, 35.0f);
		gp1.closePath();
		gp1.moveTo(4.0f, 20.0f);
		gp1.lineTo(4.0f, 32.0f);
		gp1.curveTo(4.0f, 32.55f, 4.45f, 33.0f, 5.0f, 33.0f);
		gp1.lineTo(22.0f, 33.0f);
		gp1.curveTo(22.55f, 33.0f, 23.0f, 32.55f, 23.0f, 32.0f);
		gp1.lineTo(23.0f, 20.0f);
		gp1.lineTo(4.0f, 20.0f);
		gp1.closePath();
		gp1.moveTo(25.0f, 18.0f);
		gp1.lineTo(35.0f, 18.0f);
		gp1.curveTo(35.55f, 18.0f, 36.0f, 17.55f, 36.0f, 17.0f);
		gp1.lineTo(36.0f, 8.0f);
		gp1.curveTo(36.0f, 7.45f, 35.55f, 7.0f, 35.0f, 7.0f);
		gp1.lineTo(25.0f, 7.0f);
		gp1.lineTo(25.0f, 18.0f);
		gp1.closePath();
		gp1.moveTo(4.0f, 18.0f);
		gp1.lineTo(23.0f, 18.0f);
		gp1.lineTo(23.0f, 7.0f);
		gp1.lineTo(5.0f, 7.0f);
		gp1.curveTo(4.45f, 7.0f, 4.0f, 7.45f, 4.0f, 8.0f);
		gp1.lineTo(4.0f, 18.0f);
		gp1.closePath();
		
		// The two bars run in the shell's direction again inside the lower-left hole, where the
		// winding count returns to one, so they show as filled.
		gp1.moveTo(19.0f, 30.0f);
		gp1.lineTo(8.0f, 30.0f);
		gp1.curveTo(7.45f, 30.0f, 7.0f, 29.55f, 7.0f, 29.0f);
		gp1.curveTo(7.0f, 28.45f, 7.45f, 28.0f, 8.0f, 28.0f);
		gp1.lineTo(19.0f, 28.0f);
		gp1.curveTo(19.55f, 28.0f, 20.0f, 28.45f, 20.0f, 29.0f);
		gp1.curveTo(20.0f, 29.55f, 19.55f, 30.0f, 19.0f, 30.0f);
		gp1.closePath();
		gp1.moveTo(19.0f, 25.0f);
		gp1.lineTo(8.0f, 25.0f);
		gp1.curveTo(7.45f, 25.0f, 7.0f, 24.55f, 7.0f, 24.0f);
		gp1.curveTo(7.0f, 23.45f, 7.45f, 23.0f, 8.0f, 23.0f);
		gp1.lineTo(19.0f, 23.0f);
		gp1.curveTo(19.55f, 23.0f, 20.0f, 23.45f, 20.0f, 24.0f);
		gp1.curveTo(20.0f, 24.55f, 19.55f, 25.0f, 19.0f, 25.0f);
		gp1.closePath();
		
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp1);
		
		GeneralPath gp2 = new GeneralPath();
		gp2.moveTo(30.48f, 16.0f);
		gp2.curveTo(30.22f, 16.0f, 29.97f, 15.9f, 29.77f, 15.71f);
		gp2.lineTo(25.77f, 11.71f);
		gp2.lineTo(27.18f, 10.3f);
		gp2.lineTo(30.470001f, 13.59f);
		gp2.lineTo(33.760002f, 10.3f);
		gp2.lineTo(35.170002f, 11.71f);
		gp2.lineTo(31.170002f, 15.71f);
		gp2.curveTo(30.970001f, 15.91f, 30.720001f, 16.0f, 30.460003f, 16.0f);
		gp2.closePath();
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(gp2);
		
		
		g2d.setTransform(stack.pop());
	}

}
