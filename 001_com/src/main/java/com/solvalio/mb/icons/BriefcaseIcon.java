/*
 * Fills one path under two stacked transforms, which are undone in reverse order. The path has a
 * rounded body with a loop above it and two cut-out holes. It uses color when selected and
 * disabledIconColor otherwise.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Represent a "briefcase" icon
 */
public class BriefcaseIcon extends BaseIcon{

	/**
	 * Constructor.
	 */
	public BriefcaseIcon(int size) {
		this.size = size;
	}

	
	/**
	 * Paint the glyph.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bSelected) {
		LinkedList<AffineTransform> oStack = new LinkedList<AffineTransform>();

		oStack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		// Saving the transform again after the 25.6 scale gives the stack two entries, which the
		// two pops at the end remove in LIFO order.
		oStack.push(g2d.getTransform());

		// A coordinate x becomes (1.7x - 32.3) * 25.6, so the body's 23..38 range maps to
		// 6.8..32.3 and then to about 174..827. An x of 19 would land exactly on 0.
		g2d.transform(new AffineTransform(1.7000000476837158, 0.0, 0.0, 1.7000000476837158, -32.3, -32.3));
		GeneralPath gpShape_0_0_0_ = new GeneralPath();
	    gpShape_0_0_0_.moveTo( 36, 38 );
	    gpShape_0_0_0_.lineTo( 25, 38 );
	    gpShape_0_0_0_.curveTo( 23.9, 38 , 23, 37.1 , 23, 36 );
	    gpShape_0_0_0_.lineTo( 23, 31 );
	    gpShape_0_0_0_.curveTo( 23, 29.9 , 23.9, 29 , 25, 29 );
	    gpShape_0_0_0_.lineTo( 26.34, 29 );
	    gpShape_0_0_0_.lineTo( 26.34, 27.16 );
	    gpShape_0_0_0_.curveTo( 26.34, 24.869999 , 28.210001, 23 , 30.5, 23 );
	    gpShape_0_0_0_.curveTo( 32.79, 23 , 34.66, 24.87 , 34.66, 27.16 );
	    gpShape_0_0_0_.lineTo( 34.66, 29 );
	    gpShape_0_0_0_.lineTo( 36, 29 );
	    gpShape_0_0_0_.curveTo( 37.1, 29 , 38, 29.9 , 38, 31 );
	    gpShape_0_0_0_.lineTo( 38, 36 );
	    gpShape_0_0_0_.curveTo( 38, 37.1 , 37.1, 38 , 36, 38 );
	    gpShape_0_0_0_.closePath();
	    // The inner rectangle and the loop's inner arch both run opposite to the outer outline, so
	    // the default non-zero winding rule leaves them unfilled.
	    gpShape_0_0_0_.moveTo( 25, 31 );
	    gpShape_0_0_0_.lineTo( 25, 36 );
	    gpShape_0_0_0_.lineTo( 36, 36 );
	    gpShape_0_0_0_.lineTo( 36, 31 );
	    gpShape_0_0_0_.closePath();
	    gpShape_0_0_0_.moveTo( 28.34, 29 );
	    gpShape_0_0_0_.lineTo( 32.66, 29 );
	    gpShape_0_0_0_.lineTo( 32.66, 27.16 );
	    gpShape_0_0_0_.curveTo( 32.66, 25.97 , 31.69, 25 , 30.5, 25 );
	    gpShape_0_0_0_.curveTo( 29.31, 25 , 28.34, 25.97 , 28.34, 27.16 );
	    gpShape_0_0_0_.closePath();
	    
		g2d.setPaint(bSelected ? color : disabledIconColor);
		g2d.fill(gpShape_0_0_0_);

		// This pop only returns to the 25.6-scaled transform; the next one reinstates the caller's
		// transform.
		g2d.setTransform(oStack.pop());
		g2d.setTransform(oStack.pop());

	}
}
