/*
 * Paints the frame from getFramePath in baseIconColor, then a 32 by 2 rounded bar at y 19 and a
 * chevron at the bottom right, both in the color field. When unselected, all three use
 * disabledIconColor. The transform is scaled by 25.6 for the drawing and restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedList;

public class PenIcon2 extends BaseIcon {

	/**
	 * @param a_size Size of icon
	 */
	public PenIcon2(int a_size) {
		size = a_size;
	}
	
	/**
	 * The supplied colour applies to the bar and the chevron, not to the frame.
	 */
	public PenIcon2(int a_size, Color a_color) {
		
		size = a_size;
		this.color = a_color;
		
	}
	

	@Override
	protected void paintGlyph(Graphics2D g, boolean a_bIsSelected) {
		LinkedList<AffineTransform> transformStates = new LinkedList<AffineTransform>();
		transformStates.push(g.getTransform());

		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		g.setPaint(a_bIsSelected ? baseIconColor : disabledIconColor);
		g.fill(getFramePath());

		g.setPaint(a_bIsSelected ? color : disabledIconColor);	
		g.fill(new RoundRectangle2D.Double(4, 19, 32, 2, 2, 2));
		
		// No setPaint comes before this fill, so the chevron reuses the paint set for the bar;
		// reordering the fills would change its colour.
		GeneralPath strokeShape = new GeneralPath();
		strokeShape.moveTo(37.840000, 38.710000);
		strokeShape.lineTo(33.270000, 34.140000);
		strokeShape.lineTo(28.700000, 38.710000);
		strokeShape.lineTo(27.290000, 37.300000);
		strokeShape.lineTo(32.100002, 32.489998);
		strokeShape.curveTo(32.750004, 31.839998, 33.800003, 31.839998, 34.450000, 32.489998);
		strokeShape.lineTo(39.260002, 37.300000);
		strokeShape.lineTo(37.850002, 38.710000);
		strokeShape.closePath();

		g.fill(strokeShape);

		g.setTransform(transformStates.pop());
	}
}
