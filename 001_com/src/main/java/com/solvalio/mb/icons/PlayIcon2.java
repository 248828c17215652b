package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import javax.swing.UIManager;

public class PlayIcon2 extends BaseIcon{
	public PlayIcon2(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		/* Set up transform */
		stack.push(g.getTransform());
		// Paint Icon contents from here...
		float _copyMul = 0.1f;
		// At a scale of 0.1 the vertices land at (384, 288), (384, 736) and (640, 512).
		AffineTransform _copy = new AffineTransform(_copyMul, 0f, 0f, _copyMul, 0f, 0f);
		g.transform(_copy);
		GeneralPath p1 = new GeneralPath();
		p1.moveTo( 3840.0,2880.0 );
		p1.lineTo( 3840.0,7360.0 );
		p1.lineTo( 6400.0,5120.0 );
		p1.closePath();
		// The color is looked up from UIManager on every paint.
		g.setPaint(enabled? UIManager.getColor("Label.foreground"): disabledIconColor);
		g.fill(p1);


		// ...to here
		/* Restore transform */
		g.setTransform(stack.pop());
	}
}
