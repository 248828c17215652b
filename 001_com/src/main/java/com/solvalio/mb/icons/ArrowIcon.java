/*
 * Draws a right-pointing arrow, a shaft joined to a chevron head, at a tenth of its path size. It
 * fills the arrow white and then outlines it in black. As a ProgressBuffer subclass it reports
 * 10240 (10 * 1024) as its chunk size.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Renders an arrow
 *
 */
public class ArrowIcon extends ProgressBuffer {

	/**
	 * Create an arrow icon.
	 * @param size - the size of the icon.
	 */
	public ArrowIcon(int size) {
		this.size = size;
	}
	
	
	@Override
	protected int getChunkSize() {
		return 10 * 1024;
	}
	
	
	/**
	 * Paint the glyph.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bSelected) {
		LinkedList<AffineTransform> oStack = new LinkedList<AffineTransform>();
		oStack.push(g2d.getTransform());

		// Path coordinates run from 629 to about 9642, so they land at roughly 63..964. The same
		// scale also shrinks the width of the stroke used by draw below to a tenth.
		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));

		GeneralPath gpShape_0_0_ = new GeneralPath();
	    gpShape_0_0_.moveTo( 4422, 7716 );
	    gpShape_0_0_.lineTo( 6069, 6069 );
	    gpShape_0_0_.lineTo( 949, 6069 );
	    gpShape_0_0_.curveTo( 773, 6069 , 629, 5925 , 629, 5749 );
	    gpShape_0_0_.lineTo( 629, 4469 );
	    gpShape_0_0_.curveTo( 629, 4293 , 773, 4149 , 949, 4149 );
	    gpShape_0_0_.lineTo( 6069, 4149 );
	    gpShape_0_0_.lineTo( 4422, 2502 );
	    gpShape_0_0_.curveTo( 4375, 2455 , 4362, 2389 , 4387, 2328 );
	    gpShape_0_0_.curveTo( 4413, 2267 , 4469, 2229 , 4535, 2229 );
	    gpShape_0_0_.lineTo( 6599, 2229 );
	    gpShape_0_0_.curveTo( 6775, 2229 , 6927, 2292 , 7051, 2416 );
	    gpShape_0_0_.lineTo( 9518, 4883 );
	    gpShape_0_0_.curveTo( 9642, 5007 , 9642, 5211 , 9518, 5335 );
	    gpShape_0_0_.lineTo( 7051, 7801 );
	    gpShape_0_0_.curveTo( 6927, 7926 , 6775, 7989 , 6599, 7989 );
	    gpShape_0_0_.lineTo( 4535, 7989 );
	    gpShape_0_0_.curveTo( 4469, 7989 , 4413, 7951 , 4387, 7890 );
	    gpShape_0_0_.curveTo( 4362, 7829 , 4375, 7762 , 4422, 7716 );
	    gpShape_0_0_.closePath();
		g2d.setPaint(Color.WHITE);
		g2d.fill(gpShape_0_0_);
		// Drawn after the fill so the outline sits on top. No stroke is set here, so it uses
		// whatever stroke g2d already holds.
		g2d.setPaint(Color.BLACK);
		g2d.draw(gpShape_0_0_);

		// Only the transform is put back; the black paint stays set on g2d.
		g2d.setTransform(oStack.pop());
	}
}
