package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Icon representing two stacked pages, front or back variant.

 */
public class StackOrderIcon extends BaseIcon {
	boolean front = true;

	/**
	 * Constructor that takes in the size of the icon and icon type
	 * @param size
	 * @param front
	 */
	public StackOrderIcon(int size, boolean front) {
		super();
		this.size = size;
		this.front = front;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.mb.icons.BaseIcon#getCacheKey()
	 */
	@Override
	public String getCacheKey() {
		// Appends F or B so the front and back variants yield different keys.
		return super.getCacheKey() + (front ? "F" : "B");
	}
	
	/**
	 * Paint the icon into the graphics context
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		// Hold the graphics transform so it can be restored at the end.
		LinkedList<AffineTransform> gStack = new java.util.LinkedList<AffineTransform>();
		gStack.push(g.getTransform());
		// Scales design units by 25.6, so the outline's 5.5..34.5 span maps to 140.8..883.2.
		g.transform(new AffineTransform(25.6f, 0.0, 0.0, 25.6, 0.0, 0.0));

		
		GeneralPath gPath = new GeneralPath();
		
		// Outline of both overlapping pages
		gPath.moveTo(31.5f, 5.5f);
		// This outer outline runs counterclockwise on screen, going left along the top first. Each
		// inner subpath below runs the other way.
		gPath.lineTo(13.5f, 5.5f);
		gPath.curveTo(11.85f, 5.5f, 10.5f, 6.85f, 10.5f, 8.5f);
		gPath.lineTo(10.5f, 10.5f);
		gPath.lineTo(8.5f, 10.5f);
		gPath.curveTo(6.85f, 10.5f, 5.5f, 11.85f, 5.5f, 13.5f);
		gPath.lineTo(5.5f, 31.5f);
		gPath.curveTo(5.5f, 33.15f, 6.85f, 34.5f, 8.5f, 34.5f);
		gPath.lineTo(26.5f, 34.5f);
		gPath.curveTo(28.15f, 34.5f, 29.5f, 33.15f, 29.5f, 31.5f);
		gPath.lineTo(29.5f, 29.5f);
		gPath.lineTo(31.5f, 29.5f);
		gPath.curveTo(33.15f, 29.5f, 34.5f, 28.15f, 34.5f, 26.5f);
		gPath.lineTo(34.5f, 8.5f);
		gPath.curveTo(34.5f, 6.85f, 33.15f, 5.5f, 31.5f, 5.5f);
		gPath.closePath();
	
		// Each variant adds one inner subpath wound opposite to the outer one. Under GeneralPath's
		// default non-zero winding rule that region is cut out of the fill, and reversing it would
		// fill it solid. Front leaves the upper page solid and the lower page's L-shaped visible
		// part hollow. Back hollows the upper page instead.
		if (front) {
			// Inner outline of the visible part of the lower page
			gPath.moveTo(10.5f, 12.5f);
			gPath.lineTo(10.5f, 26.5f);
			gPath.curveTo(10.5f, 28.15f, 11.85f, 29.5f, 13.5f, 29.5f);
			gPath.lineTo(27.5f, 29.5f);
			gPath.lineTo(27.5f, 31.5f);
			gPath.curveTo(27.5f, 32.05f, 27.05f, 32.5f, 26.5f, 32.5f);
			gPath.lineTo(8.5f, 32.5f);
			gPath.curveTo(7.95f, 32.5f, 7.5f, 32.05f, 7.5f, 31.5f);
			gPath.lineTo(7.5f, 13.5f);
			gPath.curveTo(7.5f, 12.95f, 7.95f, 12.5f, 8.5f, 12.5f);
			gPath.closePath();
		} else {
			// Inner outline of the upper page
			gPath.moveTo(32.5f, 26.5f);
			gPath.curveTo(32.5f, 27.05f, 32.05f, 27.5f, 31.5f, 27.5f);
			gPath.lineTo(13.5f, 27.5f);
			gPath.curveTo(12.95f, 27.5f, 12.5f, 27.05f, 12.5f, 26.5f);
			gPath.lineTo(12.5f, 8.5f);
			gPath.curveTo(12.5f, 7.95f, 12.95f, 7.5f, 13.5f, 7.5f);
			gPath.lineTo(31.5f, 7.5f);
			gPath.curveTo(32.05f, 7.5f, 32.5f, 7.95f, 32.5f, 8.5f);
			gPath.lineTo(32.5f, 26.5f);
			gPath.closePath();
		}
		
		// Outline and hole are filled together in a single call, which the cut-out depends on.
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(gPath);

		// return to the original transform.
		g.setTransform(gStack.pop());		
	}
}
