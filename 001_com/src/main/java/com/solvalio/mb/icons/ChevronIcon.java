/*
 * Paints the shared frame from getFramePath() with an upward chevron on top, scaled by 25.6. When
 * active, the frame uses baseIconColor and the chevron uses the color field; when inactive, both
 * use disabledIconColor.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChevronIcon extends BaseIcon {
	/**
	 * Leaves color as BaseIcon set it.
	 */
	public ChevronIcon(int size) {
		this.size = size;
	}
	
	/**
	 * This constructor allows for custom colors of the chevron icon.
	 * @param size the icon size
	 * @param color the chevron color used when active
	 */
	public ChevronIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		g.transform(new AffineTransform(25.6f, 0.0, 0.0, 25.6f, 0.0, 0.0));
		g.setPaint(active ? baseIconColor : disabledIconColor);
		g.fill(getFramePath());
					    
	    GeneralPath path = new GeneralPath();
	    // The chevron's apex is at about (33.27, 31.84) and its arms reach down to y 38.71. It is
	    // filled after the frame so it lies on top of it.
	    path.moveTo(37.84, 38.71);
	    path.lineTo(33.27, 34.14);
	    path.lineTo(28.7, 38.71);
	    path.lineTo(27.29, 37.3);
	    path.lineTo(32.100002, 32.489998);
	    path.curveTo(32.750004, 31.839998, 33.800003, 31.839998, 34.45, 32.489998);
	    path.lineTo(39.260002, 37.3);
	    path.lineTo(37.850002, 38.71);
	    path.closePath();

		g.setPaint(active ? color : disabledIconColor);
	    g.fill(path);

		g.setTransform(transformStack.pop());
	}
}
