/*
 * Draws a glyph in one of three variants chosen by the tri-state state field, filling each path in
 * turn on a graphics context scaled by 25.6 for the call. The first path is a triangle outline
 * joined to a rounded square, and the second is a ring overlapping the square's lower-left corner.
 * When selected, TRUE highlights the first path and null highlights the ring. FALSE highlights
 * neither but adds a plus sign inside the ring in the highlight color. getCacheKey rewrites the
 * inherited key for the null and FALSE states.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Annotation icons
 */
public class AnnotGroupIcon extends BaseIcon {

	/**
	 * Read by both getCacheKey and paintGlyph; it is not final, so changing it after construction
	 * changes both the key and the coloring.
	 */
	Boolean state = null;

	/**
	 * Create an annotation group icon.
	 * @param size - the size of the icon.
	 */
	public AnnotGroupIcon(int size, Boolean state) {
		this.size = size;
		this.state = state;
	}

	@Override
	public String getCacheKey() {
		// With TRUE the inherited key is returned as is; otherwise "AnnotGroup" becomes
		// "AnnotsButton" for null or "AddShapes" for FALSE. If the inherited key lacks that text,
		// replace changes nothing and all three states share one key.
		return (state == Boolean.TRUE) ? super.getCacheKey() : super.getCacheKey().replace("AnnotGroup", (state == null) ? "AnnotsButton" : "AddShapes");
	}

	/**
	 * Paint the glyph.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bSelected) {

		LinkedList<AffineTransform> oStack = new LinkedList<AffineTransform>();

		oStack.push(g2d.getTransform());
		// The paths span about 0..39.14 units, so x=39.14 lands near 1002 in the caller's space.
		g2d.transform(new AffineTransform(25.6F, 0.0F, 0.0F, 25.6F, 0.0F, 0.0F));

	    // The segments (10,28.73)-(12,28.99) and (23.9,19)-(23.99,17) repeat the ring path's
	    // curves, so the two fills meet along the ring's edge without overlapping.
	    GeneralPath gpShape_0_0_ = new GeneralPath();
	    gpShape_0_0_.moveTo( 38.6, 21.5);
	    gpShape_0_0_.curveTo( 38.059998, 22.44 , 37.079998, 23 , 36, 23 );
	    gpShape_0_0_.lineTo( 31, 23 );
	    gpShape_0_0_.lineTo( 31, 35 );
	    gpShape_0_0_.curveTo( 31, 36.65 , 29.65, 38 , 28, 38 );
	    gpShape_0_0_.lineTo( 13, 38 );
	    gpShape_0_0_.curveTo( 11.35, 38 , 10, 36.65 , 10, 35 );
	    gpShape_0_0_.lineTo( 10, 28.73 );
	    gpShape_0_0_.curveTo( 10.65, 28.869999 , 11.309999, 28.96 , 12, 28.99 );
	    gpShape_0_0_.lineTo( 12, 35 );
	    gpShape_0_0_.curveTo( 12, 35.55 , 12.45, 36 , 13, 36 );
	    gpShape_0_0_.lineTo( 28, 36 );
	    gpShape_0_0_.curveTo( 28.55, 36 , 29, 35.55 , 29, 35 );
	    gpShape_0_0_.lineTo( 29, 20 );
	    gpShape_0_0_.curveTo( 29, 19.45 , 28.55, 19 , 28, 19 );
	    gpShape_0_0_.lineTo( 23.9, 19 );
	    gpShape_0_0_.curveTo( 23.97, 18.51 , 24, 18.01 , 24, 17.5 );
	    gpShape_0_0_.curveTo( 24, 17.33 , 24, 17.17 , 23.99, 17 );
	    gpShape_0_0_.lineTo( 28, 17 );
	    gpShape_0_0_.curveTo( 29.65, 17 , 31, 18.35 , 31, 20 );
	    gpShape_0_0_.lineTo( 31, 21 );
	    gpShape_0_0_.lineTo( 36, 21 );
	    gpShape_0_0_.curveTo( 36.52, 21 , 36.78, 20.65 , 36.86, 20.5 );
	    gpShape_0_0_.curveTo( 36.95, 20.35 , 37.12, 19.95 , 36.86, 19.5 );
	    gpShape_0_0_.lineTo( 27.59, 3.45 );
	    gpShape_0_0_.curveTo( 27.33, 3 , 26.9, 2.95 , 26.73, 2.95 );
	    gpShape_0_0_.curveTo( 26.56, 2.95 , 26.13, 3 , 25.869999, 3.45 );
	    gpShape_0_0_.lineTo( 21.72, 10.63 );
	    gpShape_0_0_.curveTo( 21.3, 10.07 , 20.83, 9.54 , 20.31, 9.06 );
	    gpShape_0_0_.lineTo( 24.13, 2.4500003 );
	    gpShape_0_0_.curveTo( 24.679998, 1.5100002 , 25.65, 0.9500003 , 26.73, 0.9500003 );
	    gpShape_0_0_.curveTo( 27.81, 0.9500003 , 28.779999, 1.5100002 , 29.33, 2.4500003 );
	    gpShape_0_0_.lineTo( 38.6, 18.5 );
	    gpShape_0_0_.curveTo( 39.14, 19.44 , 39.14, 20.56 , 38.6, 21.5 );
	    gpShape_0_0_.closePath();
	    
		// When selected, this path takes color only for TRUE and baseIconColor otherwise;
		// unselected always means disabledIconColor.
		g2d.setPaint(bSelected ? (state == Boolean.TRUE ? color : baseIconColor) : disabledIconColor);
		g2d.fill(gpShape_0_0_);

	    // The ring's outer radius is 11.5 and its inner radius 9.5, around (12.5,17.5). The inner
	    // subpath runs opposite to the outer one, so GeneralPath's default non-zero winding rule
	    // leaves it a hole.
	    GeneralPath gpShape_0_1_ = new GeneralPath();
	    gpShape_0_1_.moveTo( 23.99, 17 );
	    gpShape_0_1_.curveTo( 23.89, 14.62 , 23.06, 12.43 , 21.72, 10.63 );
	    gpShape_0_1_.curveTo( 21.3, 10.07 , 20.83, 9.54 , 20.31, 9.06 );
	    gpShape_0_1_.curveTo( 18.25, 7.1600003 , 15.509999, 6.0000005 , 12.5, 6.0000005 );
	    gpShape_0_1_.curveTo( 6.16, 6 , 1, 11.16 , 1, 17.5 );
	    gpShape_0_1_.curveTo( 1, 22.98 , 4.8599997, 27.58 , 10, 28.73 );
	    gpShape_0_1_.curveTo( 10.65, 28.869999 , 11.309999, 28.96 , 12, 28.99 );
	    gpShape_0_1_.curveTo( 12.17, 29 , 12.33, 29 , 12.5, 29 );
	    gpShape_0_1_.curveTo( 18.33, 29 , 23.16, 24.64 , 23.9, 19 );
	    gpShape_0_1_.curveTo( 23.97, 18.51 , 24, 18.01 , 24, 17.5 );
	    gpShape_0_1_.curveTo( 24, 17.33 , 24, 17.17 , 23.99, 17 );
	    gpShape_0_1_.closePath();
	    gpShape_0_1_.moveTo( 12.5, 27 );
	    gpShape_0_1_.curveTo( 7.26, 27 , 3, 22.74 , 3, 17.5 );
	    gpShape_0_1_.curveTo( 3, 12.26 , 7.26, 8 , 12.5, 8 );
	    gpShape_0_1_.curveTo( 17.74, 8 , 22, 12.26 , 22, 17.5 );
	    gpShape_0_1_.curveTo( 22, 22.74 , 17.74, 27 , 12.5, 27 );
	    gpShape_0_1_.closePath();
	    
		g2d.setPaint(bSelected ? (state == null ? color : baseIconColor) : disabledIconColor);
		g2d.fill(gpShape_0_1_); 
		
		// Arms span 4.5..20.5 across and 9.5..25.5 down. The plus uses color whenever selected,
		// since in this state neither path above is highlighted.
		if (state == Boolean.FALSE) {
		    GeneralPath gpShape_0_2_ = new GeneralPath();
		    gpShape_0_2_.moveTo( 12.5, 25.5 );
		    gpShape_0_2_.curveTo( 11.95, 25.5 , 11.5, 25.05 , 11.5, 24.5 );
		    gpShape_0_2_.lineTo( 11.5, 18.5 );
		    gpShape_0_2_.lineTo( 5.5, 18.5 );
		    gpShape_0_2_.curveTo( 4.95, 18.5 , 4.5, 18.05 , 4.5, 17.5 );
		    gpShape_0_2_.curveTo( 4.5, 16.95 , 4.95, 16.5 , 5.5, 16.5 );
		    gpShape_0_2_.lineTo( 11.5, 16.5 );
		    gpShape_0_2_.lineTo( 11.5, 10.5 );
		    gpShape_0_2_.curveTo( 11.5, 9.95 , 11.95, 9.5 , 12.5, 9.5 );
		    gpShape_0_2_.curveTo( 13.05, 9.5 , 13.5, 9.95 , 13.5, 10.5 );
		    gpShape_0_2_.lineTo( 13.5, 16.5 );
		    gpShape_0_2_.lineTo( 19.5, 16.5 );
		    gpShape_0_2_.curveTo( 20.05, 16.5 , 20.5, 16.95 , 20.5, 17.5 );
		    gpShape_0_2_.curveTo( 20.5, 18.05 , 20.05, 18.5 , 19.5, 18.5 );
		    gpShape_0_2_.lineTo( 13.5, 18.5 );
		    gpShape_0_2_.lineTo( 13.5, 24.5 );
		    gpShape_0_2_.curveTo( 13.5, 25.05 , 13.05, 25.5 , 12.5, 25.5 );
		    gpShape_0_2_.closePath();
		    
			g2d.setPaint(bSelected ? color : disabledIconColor);
			g2d.fill(gpShape_0_2_);
		}
		
		// Pops the caller's transform so the scale does not carry into later painting.
		g2d.setTransform(oStack.pop());
	}
}
