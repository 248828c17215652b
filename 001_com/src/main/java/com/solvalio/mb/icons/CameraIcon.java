/*
 * Paints a filled glyph of three shapes: a rounded frame and a ring inside it in the base color,
 * then a notched outline at the lower left in the separate color. Each shape uses the disabled
 * color when enabled is false. The caller's transform is saved first and restored last, so the
 * scaling stays inside this call.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CameraIcon extends BaseIcon{
	public CameraIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		// Holds the caller's transform so that the final setTransform can undo the scaling below.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		/* Set up transform */
		stack.push(g.getTransform());
		// Paint Icon contents from here...
		float _copyMul = 25.6f;
		// This transform scales with no shift: a coordinate of 40 becomes 1024, and the frame's
		// corner at (13, 7.5) becomes (332.8, 192).
		AffineTransform _copy = new AffineTransform(_copyMul, 0f, 0f, _copyMul, 0f, 0f);
		g.transform(_copy);
		GeneralPath p1 = new GeneralPath();
		p1.moveTo( 35.0,32.5 );
		p1.lineTo( 16.0,32.5 );
		p1.curveTo( 14.35,32.5, 13.0,31.15, 13.0,29.5 );
		p1.lineTo( 13.0,10.5 );
		p1.curveTo( 13.0,8.85, 14.35,7.5, 16.0,7.5 );
		p1.lineTo( 35.0,7.5 );
		p1.curveTo( 36.65,7.5, 38.0,8.85, 38.0,10.5 );
		p1.lineTo( 38.0,29.5 );
		p1.curveTo( 38.0,31.15, 36.65,32.5, 35.0,32.5 );
		p1.closePath();
		// This inner outline runs the opposite way to the outer one, so the default non-zero fill
		// leaves it hollow and the frame is 2 units thick.
		p1.moveTo( 16.0,9.5 );
		p1.curveTo( 15.45,9.5, 15.0,9.95, 15.0,10.5 );
		p1.lineTo( 15.0,29.5 );
		p1.curveTo( 15.0,30.05, 15.45,30.5, 16.0,30.5 );
		p1.lineTo( 35.0,30.5 );
		p1.curveTo( 35.55,30.5, 36.0,30.05, 36.0,29.5 );
		p1.lineTo( 36.0,10.5 );
		p1.curveTo( 36.0,9.95, 35.55,9.5, 35.0,9.5 );
		p1.closePath();
		g.setPaint(enabled? baseIconColor: disabledIconColor);
		g.fill(p1);

		GeneralPath p2 = new GeneralPath();
		p2.moveTo( 25.5,27.5 );
		p2.curveTo( 21.365,27.5, 18.0,24.13, 18.0,20.0 );
		p2.curveTo( 18.0,14.865, 21.365,11.5, 25.5,11.5 );
		p2.curveTo( 29.63,11.5, 33.0,14.865, 33.0,20 );
		p2.curveTo( 33.0,24.13, 29.63,27.5, 25.5,27.5 );
		p2.closePath();
		p2.moveTo( 25.5,13.5 );
		p2.curveTo( 22.47,13.5, 20.0,15.97, 20.0,20.0 );
		p2.curveTo( 20.0,23.03, 22.47,25.5, 25.5,25.5 );
		p2.curveTo( 28.53,25.5, 31.0,23.03, 31.0,20.0 );
		p2.curveTo( 31.0,15.97, 28.53,13.5, 25.5,13.5 );
		p2.closePath();
		// No new paint is set, so the ring keeps the frame's color.
		g.fill(p2);

		GeneralPath p3 = new GeneralPath();
		p3.moveTo( 12.0,20.5 );
		p3.lineTo( 0.0,20.5 );
		p3.lineTo( 0.0,32.5 );
		p3.lineTo( 13.5,32.5 );
		p3.lineTo( 13.5,30.5 );
		p3.lineTo( 11.0,30.5 );
		p3.lineTo( 11.0,27.0 );
		p3.lineTo( 9.5,27.0 );
		p3.lineTo( 9.5,30.5 );
		p3.lineTo( 8.0,30.5 );
		p3.lineTo( 8.0,27.0 );
		p3.lineTo( 6.5,27.0 );
		p3.lineTo( 6.5,30.5 );
		p3.lineTo( 5.0,30.5 );
		p3.lineTo( 5.0,27.0 );
		p3.lineTo( 3.5,27.0 );
		p3.lineTo( 3.5,30.5 );
		p3.lineTo( 2.0,30.5 );
		p3.lineTo( 2.0,22.5 );
		p3.lineTo( 12.0,22.5 );
		p3.closePath();
		g.setPaint(enabled? color: disabledIconColor);
		g.fill(p3);


		// ...to here
		/* Restore transform */
		g.setTransform(stack.pop());
	}
}
