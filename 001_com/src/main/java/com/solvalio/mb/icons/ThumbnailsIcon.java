package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ThumbnailsIcon extends BaseIcon{
	public ThumbnailsIcon(int size) {
		this.size = size;
	}

	public ThumbnailsIcon(int size, Color defaultColor) {
		this.size = size;
		// The one-argument constructor does not assign color here.
		this.color = defaultColor;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		/* Set up transform */
		stack.push(g.getTransform());
		// Paint Icon contents from here...
		float _copyMul = 25.6f;
		AffineTransform _copy = new AffineTransform(_copyMul, 0f, 0f, _copyMul, 0f, 0f);
		// Coordinates below are multiplied by 25.6, so the squares' outer edge at 39 lands at
		// 998.4.
		g.transform(_copy);
		GeneralPath p1 = new GeneralPath();
		// The bars are 2 units thick: left at x 5 to 7, right at x 33 to 35, and top and bottom at
		// y 5 to 7 and 33 to 35, spanning 11 to 29 across.
		p1.moveTo( 7.0,30.0 );
		p1.lineTo( 5.0,30.0 );
		p1.lineTo( 5.0,10.0 );
		p1.lineTo( 7.0,10.0 );
		p1.closePath();
		p1.moveTo( 33.0,11.0 );
		p1.lineTo( 33.0,29.0 );
		p1.lineTo( 35.0,29.0 );
		p1.lineTo( 35.0,11.0 );
		p1.closePath();
		p1.moveTo( 11.0,33.0 );
		p1.lineTo( 11.0,35.0 );
		p1.lineTo( 29.0,35.0 );
		p1.lineTo( 29.0,33.0 );
		p1.closePath();
		p1.moveTo( 11.0,5.0 );
		p1.lineTo( 11.0,7.0 );
		p1.lineTo( 29.0,7.0 );
		p1.lineTo( 29.0,5.0 );
		p1.closePath();
		g.setPaint(enabled? baseIconColor: disabledIconColor);
		g.fill(p1);

		GeneralPath p2 = new GeneralPath();
		// Each square is an outer rounded 10-unit outline followed by an inner 6-unit one traced
		// the other way. The default non-zero fill therefore leaves a hole and a 2-unit rim. This
		// first square spans 1 to 11 on both axes.
		p2.moveTo( 8.0,1.0 );
		p2.lineTo( 4.0,1.0 );
		p2.curveTo( 2.35,1.0, 1.0,2.35, 1.0,4.0 );
		p2.lineTo( 1.0,8.0 );
		p2.curveTo( 1.0,9.65, 2.35,11.0, 4.0,11.0 );
		p2.lineTo( 8.0,11.0 );
		p2.curveTo( 9.65,11.0, 11.0,9.65, 11.0,8.0 );
		p2.lineTo( 11.0,4.0 );
		p2.curveTo( 11.0,2.35, 9.65,1.0, 8.0,1.0 );
		p2.closePath();
		p2.moveTo( 9.0,8.0 );
		p2.curveTo( 9.0,8.55, 8.55,9.0, 8.0,9.0 );
		p2.lineTo( 4.0,9.0 );
		p2.curveTo( 3.45,9.0, 3.0,8.55, 3.0,8.0 );
		p2.lineTo( 3.0,4.0 );
		p2.curveTo( 3.0,3.45, 3.45,3.0, 4.0,3.0 );
		p2.lineTo( 8.0,3.0 );
		p2.curveTo( 8.55,3.0, 9.0,3.45, 9.0,4.0 );
		p2.closePath();
		// Top right square, spanning 29 to 39 across.
		p2.moveTo( 36.0,1.0 );
		p2.lineTo( 32.0,1.0 );
		p2.curveTo( 30.35,1.0, 29.0,2.35, 29.0,4.0 );
		p2.lineTo( 29.0,8.0 );
		p2.curveTo( 29.0,9.65, 30.35,11.0, 32.0,11.0 );
		p2.lineTo( 36.0,11.0 );
		p2.curveTo( 37.65,11.0, 39.0,9.65, 39.0,8.0 );
		p2.lineTo( 39.0,4.0 );
		p2.curveTo( 39.0,2.35, 37.65,1.0, 36.0,1.0 );
		p2.closePath();
		p2.moveTo( 37.0,8.0 );
		p2.curveTo( 37.0,8.55, 36.55,9.0, 36.0,9.0 );
		p2.lineTo( 32.0,9.0 );
		p2.curveTo( 31.45,9.0, 31.0,8.55, 31.0,8.0 );
		p2.lineTo( 31.0,4.0 );
		p2.curveTo( 31.0,3.45, 31.45,3.0, 32.0,3.0 );
		p2.lineTo( 36.0,3.0 );
		p2.curveTo( 36.55,3.0, 37.0,3.45, 37.0,4.0 );
		p2.closePath();
		// Bottom left square, spanning 29 to 39 down.
		p2.moveTo( 8.0,29.0 );
		p2.lineTo( 4.0,29.0 );
		p2.curveTo( 2.35,29.0, 1.0,30.35, 1.0,32.0 );
		p2.lineTo( 1.0,36.0 );
		p2.curveTo( 1.0,37.65, 2.35,39.0, 4.0,39.0 );
		p2.lineTo( 8.0,39.0 );
		p2.curveTo( 9.65,39.0, 11.0,37.65, 11.0,36.0 );
		p2.lineTo( 11.0,32.0 );
		p2.curveTo( 11.0,30.35, 9.65,29.0, 8.0,29.0 );
		p2.closePath();
		p2.moveTo( 9.0,36.0 );
		p2.curveTo( 9.0,36.55, 8.55,37.0, 8.0,37.0 );
		p2.lineTo( 4.0,37.0 );
		p2.curveTo( 3.45,37.0, 3.0,36.55, 3.0,36.0 );
		p2.lineTo( 3.0,32.0 );
		p2.curveTo( 3.0,31.45, 3.45,31.0, 4.0,31.0 );
		p2.lineTo( 8.0,31.0 );
		p2.curveTo( 8.55,31.0, 9.0,31.45, 9.0,32.0 );
		p2.closePath();
		// Bottom right square, spanning 29 to 39 on both axes.
		p2.moveTo( 36.0,29.0 );
		p2.lineTo( 32.0,29.0 );
		p2.curveTo( 30.35,29.0, 29.0,30.35, 29.0,32.0 );
		p2.lineTo( 29.0,36.0 );
		p2.curveTo( 29.0,37.65, 30.35,39.0, 32.0,39.0 );
		p2.lineTo( 36.0,39.0 );
		p2.curveTo( 37.65,39.0, 39.0,37.65, 39.0,36.0 );
		p2.lineTo( 39.0,32.0 );
		p2.curveTo( 39.0,30.35, 37.65,29.0, 36.0,29.0 );
		p2.closePath();
		p2.moveTo( 37.0,36.0 );
		p2.curveTo( 37.0,36.55, 36.55,37.0, 36.0,37.0 );
		p2.lineTo( 32.0,37.0 );
		p2.curveTo( 31.45,37.0, 31.0,36.55, 31.0,36.0 );
		p2.lineTo( 31.0,32.0 );
		p2.curveTo( 31.0,31.45, 31.45,31.0, 32.0,31.0 );
		p2.lineTo( 36.0,31.0 );
		p2.curveTo( 36.55,31.0, 37.0,31.45, 37.0,32.0 );
		p2.closePath();
		g.setPaint(enabled? color: disabledIconColor);
		g.fill(p2);


		// ...to here
		/* Restore transform */
		g.setTransform(stack.pop());
	}
}
