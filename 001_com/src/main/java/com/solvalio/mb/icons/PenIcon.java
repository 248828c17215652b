/*
 * Strokes a closed five-point outline in the accent colour, under a 25.6 scale followed by a
 * nested rotate-and-scale transform. The second constructor replaces the inherited accent colour
 * with its argument.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PenIcon extends BaseIcon {

	public PenIcon(int iconSize) {
		this.size = iconSize;
	}
	
	public PenIcon(int iconSize, Color color) {
		this.size = iconSize;
		this.color = color;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());
		
		g2.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0, 0));
		transformStack.push(g2.getTransform());
		
		// This is a uniform scale of about 1.088 with a rotation of about 2 degrees, then a shift
		// of about (7.4, 8.2) design units.
		g2.transform(new AffineTransform(1.0877868f, 0.0393728f, -0.0393728f, 1.0877868f, 7.4364724f, 8.246425f));
		GeneralPath gp = new GeneralPath();
		gp.moveTo(21.03194, 23.587223);
		gp.lineTo(4.115881, 24.36404);
		gp.lineTo(-1.8502667, 8.515961);
		gp.lineTo(11.378512, -2.0555084);
		gp.lineTo(25.520494, 7.259044);
		gp.closePath();
		g2.setPaint(enabled ? color : disabledIconColor);
		g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 4));
		g2.draw(gp);
		
		// Pops in reverse push order; the second pop restores the caller's transform.
		g2.setTransform(transformStack.pop());

		g2.setTransform(transformStack.pop());
	}
}
