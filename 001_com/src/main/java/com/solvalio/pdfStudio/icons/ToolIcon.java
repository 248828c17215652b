/*
 * Paints a tool-style glyph on the same 40-unit grid: a rounded square frame with a plus sign and
 * a short bar inside, crossed by a diagonal stroke. The frame, plus and bar use the inherited
 * baseIconColor and the stroke uses the inherited color, and both switch to disabledIconColor when
 * isEnabled is false. The caller's transform is saved before scaling and restored at the end.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ToolIcon extends BaseIcon {
	
	/**
	 * Stores only the requested size; the colors come from inherited fields read during painting.
	 */
	public ToolIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isEnabled) {
		LinkedList<AffineTransform> savedStates = new LinkedList<AffineTransform>();
		savedStates.push(g2d.getTransform());
		// Scales the 0–40 design coordinates by 25.6, so 40 units map to 1024 user units.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		GeneralPath shape1 = new GeneralPath();
		shape1.moveTo(34.0, 37.0);
		shape1.lineTo(6.0, 37.0);
		shape1.curveTo(4.35, 37.0, 3.0, 35.65, 3.0, 34.0);
		shape1.lineTo(3.0, 6.0);
		shape1.curveTo(3.0, 4.35, 4.35, 3.0, 6.0, 3.0);
		shape1.lineTo(34.0, 3.0);
		shape1.curveTo(35.65, 3.0, 37.0, 4.35, 37.0, 6.0);
		shape1.lineTo(37.0, 34.0);
		shape1.curveTo(37.0, 35.65, 35.65, 37.0, 34.0, 37.0);
		shape1.closePath();
		// The inner rounded rectangle winds opposite to the outer one, so the default non-zero
		// rule cuts it out and leaves a frame 2 units wide.
		shape1.moveTo(6.0, 5.0);
		shape1.curveTo(5.45, 5.0, 5.0, 5.45, 5.0, 6.0);
		shape1.lineTo(5.0, 34.0);
		shape1.curveTo(5.0, 34.55, 5.45, 35.0, 6.0, 35.0);
		shape1.lineTo(34.0, 35.0);
		shape1.curveTo(34.55, 35.0, 35.0, 34.55, 35.0, 34.0);
		shape1.lineTo(35.0, 6.0);
		shape1.curveTo(35.0, 5.45, 34.55, 5.0, 34.0, 5.0);
		shape1.lineTo(6.0, 5.0);
		shape1.closePath();
		// The bar at x 21–33, y 28–30 and the plus sign centred on (13, 13) wind the same way as
		// the outer edge, so they are filled again inside the cut-out area.
		shape1.moveTo(32.0, 30.0);
		shape1.lineTo(22.0, 30.0);
		shape1.curveTo(21.45, 30.0, 21.0, 29.55, 21.0, 29.0);
		shape1.curveTo(21.0, 28.45, 21.45, 28.0, 22.0, 28.0);
		shape1.lineTo(32.0, 28.0);
		shape1.curveTo(32.55, 28.0, 33.0, 28.45, 33.0, 29.0);
		shape1.curveTo(33.0, 29.55, 32.55, 30.0, 32.0, 30.0);
		shape1.closePath();
		shape1.moveTo(13.0, 19.0);
		shape1.curveTo(12.45, 19.0, 12.0, 18.55, 12.0, 18.0);
		shape1.lineTo(12.0, 14.0);
		shape1.lineTo(8.0, 14.0);
		shape1.curveTo(7.45, 14.0, 7.0, 13.55, 7.0, 13.0);
		shape1.curveTo(7.0, 12.45, 7.45, 12.0, 8.0, 12.0);
		shape1.lineTo(12.0, 12.0);
		shape1.lineTo(12.0, 8.0);
		shape1.curveTo(12.0, 7.45, 12.45, 7.0, 13.0, 7.0);
		shape1.curveTo(13.55, 7.0, 14.0, 7.45, 14.0, 8.0);
		shape1.lineTo(14.0, 12.0);
		shape1.lineTo(18.0, 12.0);
		shape1.curveTo(18.55, 12.0, 19.0, 12.45, 19.0, 13.0);
		shape1.curveTo(19.0, 13.55, 18.55, 14.0, 18.0, 14.0);
		shape1.lineTo(14.0, 14.0);
		shape1.lineTo(14.0, 18.0);
		shape1.curveTo(14.0, 18.55, 13.55, 19.0, 13.0, 19.0);
		shape1.closePath();
		g2d.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape1);
		
		GeneralPath shape2 = new GeneralPath();
		// A rounded stroke from about (10, 31) to (30, 9), filled separately so that it can take a
		// different paint from the frame.
		shape2.moveTo(10.0, 31.0);
		shape2.curveTo(9.74, 31.0, 9.49, 30.9, 9.29, 30.71);
		shape2.curveTo(8.9, 30.32, 8.9, 29.689999, 9.29, 29.3);
		shape2.lineTo(29.29, 9.29);
		shape2.curveTo(29.68, 8.9, 30.310001, 8.9, 30.7, 9.29);
		shape2.curveTo(31.09, 9.68, 31.09, 10.309999, 30.7, 10.7);
		shape2.lineTo(10.71, 30.71);
		shape2.curveTo(10.51, 30.91, 10.26, 31.0, 10.0, 31.0);
		shape2.closePath();
		g2d.setPaint(isEnabled ? color : disabledIconColor);
		g2d.fill(shape2);
		g2d.setTransform(savedStates.pop());
	}

}
