package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Icon representing a circle.

 */
public class CircleIcon extends BaseIcon {

	/**
	 * Constructor that takes in the size of the icon.
	 * @param size
	 */
	public CircleIcon(int size) {
		super();
		this.size = size;
	}

	
	/**
	 * Paint the icon into the graphics context
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		// Hold the graphics transform so it can be restored at the end.
		LinkedList<AffineTransform> gStack = new java.util.LinkedList<AffineTransform>();
		gStack.push(g.getTransform());
		// Scales by 0.1, so the centre 5120 maps to 512 and the radius 3840 maps to 384.
		g.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));

		GeneralPath gPath = new GeneralPath();

		gPath.moveTo(5120f, 1280f);
		// Four cubic quarter arcs. The control offset 2120 is 0.552 of the 3840 radius, the usual
		// cubic approximation of a circle.
		gPath.curveTo(7240f, 1280f, 8960f, 3000f, 8960f, 5120f);
		gPath.curveTo(8960f, 7240f, 7240f, 8960f, 5120f, 8960f);
		gPath.curveTo(3000f, 8960f, 1280f, 7240f, 1280f, 5120f);
		gPath.curveTo(1280f, 3000f, 3000f, 1280f, 5120f, 1280f);
		gPath.closePath();
		
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(gPath);
		
		// return to the original transform.
		g.setTransform(gStack.pop());		
	}
}
