package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SearchIcon2 extends BaseIcon{
	public SearchIcon2(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		/* Set up transform */
		stack.push(g.getTransform());
		// Paint Icon contents from here...
		float _copyMul = 25.6f;
		AffineTransform _copy = new AffineTransform(_copyMul, 0f, 0f, _copyMul, 0f, 0f);
		// Every coordinate below is multiplied by 25.6, so the border's outer edge at 38 lands at
		// 972.8.
		g.transform(_copy);
		GeneralPath p1 = new GeneralPath();
		// The border is twelve closed pieces, 2 units thick, lying between 2 and 38. There are
		// four rounded corner brackets and two straight dashes per side, at 12 to 18 and 22 to 28.
		// That leaves 4-unit gaps from 8 to 12, 18 to 22 and 28 to 32.
		p1.moveTo( 32.0,38.0 );
		p1.lineTo( 32.0,36.0 );
		p1.lineTo( 35.0,36.0 );
		p1.curveTo( 35.55,36.0, 36.0,35.55, 36.0,35.0 );
		p1.lineTo( 36.0,32.0 );
		p1.lineTo( 38.0,32.0 );
		p1.lineTo( 38.0,35.0 );
		p1.curveTo( 38.0,36.65, 36.65,38.0, 35.0,38.0 );
		p1.closePath();
		p1.moveTo( 28.0,38.0 );
		p1.lineTo( 22.0,38.0 );
		p1.lineTo( 22.0,36.0 );
		p1.lineTo( 28.0,36.0 );
		p1.closePath();
		p1.moveTo( 18.0,38.0 );
		p1.lineTo( 12.0,38.0 );
		p1.lineTo( 12.0,36.0 );
		p1.lineTo( 18.0,36.0 );
		p1.closePath();
		p1.moveTo( 8.0,38.0 );
		p1.lineTo( 5.0,38.0 );
		p1.curveTo( 3.35,38.0, 2.0,36.65, 2.0,35.0 );
		p1.lineTo( 2.0,32.0 );
		p1.lineTo( 4.0,32.0 );
		p1.lineTo( 4.0,35.0 );
		p1.curveTo( 4.0,35.55, 4.45,36.0, 5.0,36.0 );
		p1.lineTo( 8.0,36.0 );
		p1.closePath();
		p1.moveTo( 38.0,28.0 );
		p1.lineTo( 36.0,28.0 );
		p1.lineTo( 36.0,22.0 );
		p1.lineTo( 38.0,22.0 );
		p1.closePath();
		p1.moveTo( 4.0,28.0 );
		p1.lineTo( 2.0,28.0 );
		p1.lineTo( 2.0,22.0 );
		p1.lineTo( 4.0,22.0 );
		p1.closePath();
		p1.moveTo( 38.0,18.0 );
		p1.lineTo( 36.0,18.0 );
		p1.lineTo( 36.0,12.0 );
		p1.lineTo( 38.0,12.0 );
		p1.closePath();
		p1.moveTo( 4.0,18.0 );
		p1.lineTo( 2.0,18.0 );
		p1.lineTo( 2.0,12.0 );
		p1.lineTo( 4.0,12.0 );
		p1.closePath();
		p1.moveTo( 38.0,8.0 );
		p1.lineTo( 36.0,8.0 );
		p1.lineTo( 36.0,5.0 );
		p1.curveTo( 36.0,4.45, 35.55,4.0, 35.0,4.0 );
		p1.lineTo( 32.0,4.0 );
		p1.lineTo( 32.0,2.0 );
		p1.lineTo( 35.0,2.0 );
		p1.curveTo( 36.65,2.0, 38.0,3.35, 38.0,5.0 );
		p1.closePath();
		p1.moveTo( 4.0,8.0 );
		p1.lineTo( 2.0,8.0 );
		p1.lineTo( 2.0,5.0 );
		p1.curveTo( 2.0,3.35, 3.35,2.0, 5.0,2.0 );
		p1.lineTo( 8.0,2.0 );
		p1.lineTo( 8.0,4.0 );
		p1.lineTo( 5.0,4.0 );
		p1.curveTo( 4.45,4.0, 4.0,4.45, 4.0,5.0 );
		p1.closePath();
		p1.moveTo( 28.0,4.0 );
		p1.lineTo( 22.0,4.0 );
		p1.lineTo( 22.0,2.0 );
		p1.lineTo( 28.0,2.0 );
		p1.closePath();
		p1.moveTo( 18.0,4.0 );
		p1.lineTo( 12.0,4.0 );
		p1.lineTo( 12.0,2.0 );
		p1.lineTo( 18.0,2.0 );
		p1.closePath();
		g.setPaint(enabled? baseIconColor: disabledIconColor);
		g.fill(p1);

		GeneralPath p2 = new GeneralPath();
		// Four curves close a circle around about (19.35, 19.18) with a radius of about 9.16. It
		// is stroked, not filled, so only its rim shows.
		p2.moveTo( 19.348373,10.017294 );
		p2.curveTo( 16.919422,10.017144, 14.58991,10.981976, 12.872381,12.699504 );
		p2.curveTo( 11.154853,14.417033, 10.1900215,16.746544, 10.19017,19.175497 );
		p2.curveTo( 10.190938,24.2328, 14.291072,28.332058, 19.348373,28.331747 );
		p2.curveTo( 24.405676,28.332058, 28.505808,24.2328, 28.506577,19.175497 );
		p2.curveTo( 28.506725,16.746544, 27.541895,14.417033, 25.824366,12.699504 );
		p2.curveTo( 24.106836,10.981976, 21.777325,10.017144, 19.348373,10.017294 );
		p2.closePath();
		// The handle is a two-point subpath, so closing it only retraces the segment. Under draw
		// it shows as one line from near the rim toward the lower right.
		p2.moveTo( 25.985092,25.751669 );
		p2.lineTo( 32.87181,32.696983 );
		p2.closePath();
		g.setPaint(enabled? color: disabledIconColor);
		// The width is in grid units because the stroke applies in user space under the × 25.6
		// scale, giving about 43 of 1024.
		g.setStroke(new BasicStroke(1.68472f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 4.0f));
		// Butt caps end the handle exactly at its two endpoints, with no extension past them.
		g.draw(p2);


		// ...to here
		/* Restore transform */
		g.setTransform(stack.pop());
	}
}
