/*
 * Paints an alignment glyph into the Graphics2D passed to the inherited paintGlyph hook. The glyph
 * has a stem with a foot and a rounded cap, a rounded frame that is open on its right side, and a
 * right-pointing arrow that passes through that opening. Each part takes its paint from active,
 * the inherited color fields and the optional selectedColor. The caller's transform is restored
 * once all three parts are filled.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class AlignmentIcon extends BaseIcon {

	/**
	 * This stays null when the one-argument constructor is used. In that case paintGlyph falls
	 * back to baseIconColor for the stem and frame, and to color for the arrow.
	 */
	private Color selectedColor = null;
	
	public AlignmentIcon(int iSize) {
		size = iSize;
	}
	
	public AlignmentIcon(int iSize, Color color, Color selectedColor) {
		size = iSize;
		this.color = color;
		this.selectedColor = selectedColor;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());

		// Path coordinates run from about 3 to 39 and are multiplied by 25.6 on both axes, so the
		// frame corner at (37, 37) lands at (947.2, 947.2) in the incoming space.
		AffineTransform factor = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2.transform(factor);
		
		// When selectedColor is set, the stem, foot and cap use color, while the frame and arrow
		// use selectedColor.
		g2.setPaint(active ? (selectedColor == null ? baseIconColor : color) : disabledIconColor);
		Rectangle2D.Double line = new Rectangle2D.Double(16.47f, 12.0f, 2.0f, 16.0);
		g2.fill(line);
		
		line = new Rectangle2D.Double(13.73f, 27.0f, 7.47f, 2.0);
		g2.fill(line);
		 
		GeneralPath gp = new GeneralPath();
		 gp.moveTo(25.93, 14.67);
		 gp.lineTo(23.93, 14.67);
		 gp.lineTo(23.93, 14.0);
		 gp.curveTo(23.93, 13.45, 23.48, 13.0, 22.93, 13.0);
		 gp.lineTo(12.0, 13.0);
		 gp.curveTo(11.45, 13.0, 11.0, 13.45, 11.0, 14.0);
		 gp.lineTo(11.0, 14.67);
		 gp.lineTo(9.0, 14.67);
		 gp.lineTo(9.0, 14.0);
		 gp.curveTo(9.0, 12.35, 10.35, 11.0, 12.0, 11.0);
		 gp.lineTo(22.93, 11.0);
		 gp.curveTo(24.58, 11.0, 25.93, 12.35, 25.93, 14.0);
		 gp.lineTo(25.93, 14.67);
		 gp.closePath();
		 
		g2.fill(gp);	 
	
		gp = new GeneralPath();
		 gp.moveTo(34.12, 37.0);
		 gp.lineTo(5.88, 37.0);
		 gp.curveTo(4.29, 37.0, 3.0, 35.71, 3.0, 34.12);
		 gp.lineTo(3.0, 5.88);
		 gp.curveTo(3.0, 4.29, 4.29, 3.0, 5.88, 3.0);
		 gp.lineTo(34.12, 3.0);
		 gp.curveTo(35.71, 3.0, 37.0, 4.29, 37.0, 5.88);
		 // The outer right edge stops at y 10 and resumes at about y 30, which leaves the gap that
		 // the arrow, spanning y 13 to 27, reaches out through.
		 gp.lineTo(37.0, 10.0);
		 gp.lineTo(35.0, 10.0);
		 gp.lineTo(35.0, 5.88);
		 gp.curveTo(35.0, 5.3900003, 34.6, 5.0, 34.12, 5.0);
		 gp.lineTo(5.88, 5.0);
		 gp.curveTo(5.3900003, 5.0, 5.0, 5.4, 5.0, 5.88);
		 gp.lineTo(5.0, 34.11);
		 gp.curveTo(5.0, 34.600002, 5.4, 34.99, 5.88, 34.99);
		 gp.lineTo(34.12, 34.99);
		 gp.curveTo(34.61, 34.99, 35.0, 34.59, 35.0, 34.11);
		 gp.lineTo(35.0, 29.990002);
		 gp.lineTo(37.0, 29.990002);
		 gp.lineTo(37.0, 34.11);
		 gp.curveTo(37.0, 35.7, 35.71, 36.99, 34.12, 36.99);
		 gp.closePath();
		 
		g2.setPaint(active ? (selectedColor == null ? baseIconColor : selectedColor) : disabledIconColor);
		
		g2.fill(gp);
			
		gp = new GeneralPath();
		 gp.moveTo(33.12, 26.71);
		 gp.lineTo(31.71, 25.3);
		 gp.lineTo(36.0, 21.009998);
		 gp.lineTo(25.0, 21.009998);
		 gp.lineTo(25.0, 19.009998);
		 gp.lineTo(36.0, 19.009998);
		 gp.lineTo(31.71, 14.719998);
		 gp.lineTo(33.12, 13.3099985);
		 gp.lineTo(38.41, 18.599998);
		 gp.curveTo(39.19, 19.38, 39.19, 20.649998, 38.41, 21.429998);
		 gp.lineTo(33.12, 26.719997);
		 gp.closePath();
		 
		g2.setPaint(active ? (selectedColor == null ? color : selectedColor) : disabledIconColor);
		
		g2.fill(gp);
		
		// Popping the transform saved before scaling means the caller's later painting is not
		// scaled by 25.6.
		g2.setTransform(transformStack.pop());
	}

}
