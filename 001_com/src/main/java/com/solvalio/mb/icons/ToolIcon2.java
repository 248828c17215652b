/*
 * Paints the frame from getFramePath in baseIconColor and a 32 by 2 rounded bar at y 19 in the
 * color field, or both in disabledIconColor when unselected. The drawing is done under a 25.6
 * scale that is undone before returning.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedList;

public class ToolIcon2 extends BaseIcon {
	
	public ToolIcon2(int a_size) {
		size = a_size;
	}
	
	public ToolIcon2(int a_size, Color a_color) {
		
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

		g.setTransform(transformStates.pop());
	}

}
