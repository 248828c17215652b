/*
 * Paints a resize glyph on the same 25.6-scaled 40-unit grid. A diagonal band in baseIconColor
 * links two hollow rounded squares at the top-right and bottom-left, and the squares are drawn in
 * color. Both fills switch to disabledIconColor when bEnabled is false. The caller's transform is
 * saved before scaling and restored afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ResizeIcon extends BaseIcon {
	/**
	 * This constructor keeps BaseIcon's color, so the two-argument form is needed to choose the
	 * corner color.
	 */
	public ResizeIcon(int iSize) {
		super();
		size = iSize;
	}

	public ResizeIcon(int iSize, Color col) {
		super();
		size = iSize;
		// Only the corner squares take this color; the diagonal band still uses baseIconColor.
		color = col;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		AffineTransform glyphTransform = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g2d.transform(glyphTransform);
		
		// Diagonal connector
		GeneralPath shadPath = new GeneralPath();
		// The band is a straight strip from about (30,9.6) to (9.6,30), and its two short curved
		// ends sit near the inner corners of the squares.
		shadPath.moveTo(31.11, 10.31);
		shadPath.lineTo(10.31, 31.11);
		shadPath.curveTo(9.95, 30.54, 9.46, 30.05, 8.89, 29.69);
		shadPath.lineTo(29.69, 8.89);
		shadPath.curveTo(30.05, 9.46, 30.54, 9.95, 31.11, 10.31);
		shadPath.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(shadPath);
		
		// Top-right corner
		GeneralPath fillPath = new GeneralPath();
		// The outer square spans (29,1) to (39,11) with radius 3. The inner square from (31,3) to
		// (37,9) runs the other way, so non-zero winding leaves a 2-unit ring.
		fillPath.moveTo(36, 1);
		fillPath.lineTo(32, 1);
		fillPath.curveTo(30.35, 1, 29, 2.35, 29, 4);
		fillPath.lineTo(29, 8);
		fillPath.curveTo(29, 9.65, 30.35, 11, 32, 11);
		fillPath.lineTo(36, 11);
		fillPath.curveTo(37.65, 11, 39, 9.65, 39, 8);
		fillPath.lineTo(39, 4);
		fillPath.curveTo(39, 2.35, 37.65, 1, 36, 1);
		fillPath.closePath();
		
		fillPath.moveTo(37, 8);
		fillPath.curveTo(37, 8.55, 36.55, 9, 36, 9);
		fillPath.lineTo(32, 9);
		fillPath.curveTo(31.45, 9, 31, 8.55, 31, 8);
		fillPath.lineTo(31, 4);
		fillPath.curveTo(31, 3.45, 31.45, 3, 32, 3);
		fillPath.lineTo(36, 3);
		fillPath.curveTo(36.55, 3, 37, 3.45, 37, 4);
		fillPath.closePath();
		
		// Bottom-left corner
		fillPath.moveTo(8, 29);
		// The same ring shape, placed at (1,29) to (11,39), goes into the same path, so both
		// squares share a single fill.
		fillPath.lineTo(4, 29);
		fillPath.curveTo(2.35, 29, 1, 30.35, 1, 32);
		fillPath.lineTo(1, 36);
		fillPath.curveTo(1, 37.65, 2.35, 39, 4, 39);
		fillPath.lineTo(8, 39);
		fillPath.curveTo(9.65, 39, 11, 37.65, 11, 36);
		fillPath.lineTo(11, 32);
		fillPath.curveTo(11, 30.35, 9.65, 29, 8, 29);
		fillPath.closePath();
		
		fillPath.moveTo(9, 36);
		fillPath.curveTo(9, 36.55, 8.55, 37, 8, 37);
		fillPath.lineTo(4, 37);
		fillPath.curveTo(3.45, 37, 3, 36.55, 3, 36);
		fillPath.lineTo(3, 32);
		fillPath.curveTo(3, 31.45, 3.45, 31, 4, 31);
		fillPath.lineTo(8, 31);
		fillPath.curveTo(8.55, 31, 9, 31.45, 9, 32);
		fillPath.closePath();
		
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(fillPath);
		
		// Puts back the caller's transform saved at the start, which removes the scale.
		g2d.setTransform(transformStack.pop());
	}
}
