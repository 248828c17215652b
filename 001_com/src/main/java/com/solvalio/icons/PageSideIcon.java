/*
 * Fills one stepped outline, scaled by 25.6, whose holes depend on the front flag set at
 * construction. Because the flag changes the drawing, getCacheKey appends a letter for it. The
 * incoming transform is saved before scaling and restored after the single fill.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PageSideIcon extends BaseIcon{
	/**
	 * Chooses which region paintGlyph hollows out and which suffix getCacheKey adds.
	 */
	boolean front = true;
	
	public PageSideIcon(int size, boolean front){
		this.size = size;
		this.front = front;
	}
	
	@Override
	public String getCacheKey() {
		// Without this suffix, front and back icons with otherwise equal keys would produce the
		// same key.
		return super.getCacheKey() + (front ? "F" : "B"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6, 0, 0));

		GeneralPath shape = new GeneralPath();
		shape.moveTo(34,3);
		shape.lineTo(16,3);
		shape.curveTo(14.35,3,13,4.35,13,6.0);
		shape.lineTo(13,8);
		shape.lineTo(11,8);
		shape.curveTo(9.35,8,8,9.35,8,11.0);
		shape.lineTo(8,13);
		shape.lineTo(6,13);
		shape.curveTo(4.35,13,3,14.35,3,16.0);
		shape.lineTo(3,34.0);
		shape.curveTo(3,35.65,4.35,37,6,37);
		shape.lineTo(24,37);
		shape.curveTo(25.65,37,27,35.65,27,34.0);
		shape.lineTo(27,32);
		shape.lineTo(29,32);
		shape.curveTo(30.65,32,32,30.65,32,29.0);
		shape.lineTo(32,27);
		shape.lineTo(34,27);
		shape.curveTo(35.65,27,37,25.65,37,24.0);
		shape.lineTo(37,6.0);
		shape.curveTo(37,4.35,35.65,3,34,3);
		shape.closePath();
		{
			// Winds opposite to the outer contour, so the non-zero rule hollows out this L-shaped
			// band along x 10 to 13 and y 27 to 30 in both variants.
			shape.moveTo(30,29.0);
			shape.curveTo(30,29.55,29.55,30,29,30);
			shape.lineTo(11,30);
			shape.curveTo(10.45,30,10,29.55,10,29.0);
			shape.lineTo(10,11.0);
			shape.curveTo(10,10.45,10.45,10,11,10);
			shape.lineTo(13,10);
			shape.lineTo(13,24.0);
			shape.curveTo(13,25.65,14.35,27,16,27);
			shape.lineTo(30,27);
			shape.closePath();
		}
		// With front set, the hole is an L-shaped band along x 5 to 8 and y 32 to 35. Otherwise
		// the rectangle from x 15 to 35 and y 5 to 25 is hollowed instead.
		if (front) {
			shape.moveTo(25,34.0);
			shape.curveTo(25,34.55,24.55,35,24,35);
			shape.lineTo(6,35);
			shape.curveTo(5.45,35,5,34.55,5,34.0);
			shape.lineTo(5,16.0);
			shape.curveTo(5,15.45,5.45,15,6,15);
			shape.lineTo(8,15);
			shape.lineTo(8,29.0);
			shape.curveTo(8,30.65,9.35,32,11,32);
			shape.lineTo(25,32);
			shape.lineTo(25,34.0);
			shape.closePath();
		} else {
			shape.moveTo(35,24.0);
			shape.curveTo(35,24.55,34.55,25,34,25);
			shape.lineTo(16,25);
			shape.curveTo(15.45,25,15,24.55,15,24.0);
			shape.lineTo(15,6.0);
			shape.curveTo(15,5.45,15.45,5,16,5);
			shape.lineTo(34,5);
			shape.curveTo(34.55,5,35,5.45,35,6.0);
			shape.lineTo(35,24.0);
			shape.closePath();
		}
		
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
        
		g2d.setTransform(transforms.pop());
	}
}
