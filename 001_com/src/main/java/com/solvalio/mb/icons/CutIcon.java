package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CutIcon extends BaseIcon{
	public CutIcon(int size) {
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
		// Every coordinate below is multiplied by 25.6, so the arm tips near x 36.9 land near 944.
		g.transform(_copy);
		GeneralPath p1 = new GeneralPath();
		// The first subpath is the whole outline. It runs from the lower loop up to the crossing
		// near (16.3, 20), around the upper loop, and out along the upper arm to its tip near
		// (36.9, 10.7). It then returns through (20.7, 20) to the lower arm's tip and ends back at
		// the lower loop.
		p1.moveTo( 9.34,36.99 );
		p1.curveTo( 5.8500004,36.99, 3.0100002,34.15, 3.0100002,30.660002 );
		p1.curveTo( 3.0100002,28.360003, 4.2400002,26.340002, 6.08,25.230001 );
		p1.curveTo( 6.12,25.2, 6.17,25.170002, 6.22,25.140001 );
		p1.lineTo( 6.2999997,25.1 );
		p1.curveTo( 6.41,25.04, 6.5299997,24.98, 6.6499996,24.92 );
		p1.lineTo( 16.33,19.99 );
		p1.lineTo( 6.66,15.07000 );
		p1.curveTo( 6.5299997,15.009999, 6.41,14.95, 6.2799997,14.88 );
		p1.lineTo( 6.2099996,14.84 );
		p1.curveTo( 6.2099996,14.84, 6.1199994,14.79, 6.0799994,14.76 );
		p1.curveTo( 4.2399993,13.650001, 2.9999995,11.63, 2.9999995,9.33 );
		p1.curveTo( 2.9999995,5.84, 5.839999,3.0, 9.33,3.0 );
		p1.curveTo( 12.820001,3.0, 15.66,5.84, 15.66,9.33 );
		p1.curveTo( 15.66,12.059999, 13.92,14.4, 11.49,15.28 );
		p1.lineTo( 18.529999,18.869999 );
		p1.lineTo( 35.53,10.219999 );
		p1.curveTo( 36.02,9.969999, 36.62,10.159999, 36.879997,10.659999 );
		p1.curveTo( 37.129997,11.149999, 36.929996,11.749999, 36.44,11.999999 );
		p1.lineTo( 20.739998,19.989998 );
		p1.lineTo( 36.44,27.979998 );
		p1.curveTo( 36.93,28.229998, 37.129997,28.829998, 36.879997,29.329998 );
		p1.curveTo( 36.629997,29.819998, 36.03,30.019999, 35.53,29.769999 );
		p1.lineTo( 18.529999,21.119999 );
		p1.lineTo( 11.489999,24.71 );
		p1.curveTo( 13.919999,25.589998, 15.659999,27.929998, 15.659999,30.66 );
		p1.curveTo( 15.659999,34.15, 12.819999,36.989998, 9.329999,36.989998 );
		p1.closePath();
		// The lower hole is a circle of radius about 4.33 around (9.34, 30.66). It is traced
		// opposite to the outline, so the non-zero fill leaves it empty and the loop about 2 units
		// thick.
		p1.moveTo( 7.23,26.88 );
		p1.curveTo( 5.9,27.619999, 5.01,29.039999, 5.01,30.66 );
		p1.curveTo( 5.01,33.05, 6.9500003,34.989998, 9.34,34.989998 );
		p1.curveTo( 11.73,34.989998, 13.67,33.05, 13.67,30.659998 );
		p1.curveTo( 13.67,28.269997, 11.73,26.329998, 9.34,26.329998 );
		p1.curveTo( 8.7,26.329998, 8.08,26.469997, 7.53,26.729998 );
		p1.lineTo( 7.23,26.879997 );
		p1.closePath();
		// The upper hole is built the same way around (9.34, 9.34).
		p1.moveTo( 7.54,13.28 );
		p1.curveTo( 8.09,13.53, 8.7,13.67, 9.34,13.67 );
		p1.curveTo( 11.7300005,13.67, 13.67,11.73, 13.67,9.34 );
		p1.curveTo( 13.67,6.950001, 11.73,5.01, 9.34,5.01 );
		p1.curveTo( 6.950001,5.01, 5.01,6.9500003, 5.01,9.34 );
		p1.curveTo( 5.01,10.96, 5.9,12.37, 7.2200003,13.12 );
		p1.lineTo( 7.5400004,13.28 );
		p1.closePath();
		g.setPaint(enabled? baseIconColor: disabledIconColor);
		g.fill(p1);


		// ...to here
		/* Restore transform */
		g.setTransform(stack.pop());
	}
}
