/*
 * Paints a rounded rectangular frame into the given Graphics2D using one path. The inner rectangle
 * is cut out of the outer one by opposite winding. Coordinates are scaled by 0.1 for the call, and
 * the caller's transform is restored afterwards. The fill is always baseIconColor, whatever
 * enabled is.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FrameIcon extends BaseIcon {
	/**
	 * Create new instance of FrameIcon
	 * @param size Size of icon
	 */
	public FrameIcon(int size){
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		// Scale the glyph coordinates to the icon's drawing space.
		AffineTransform at = new AffineTransform(.1f, 0, 0, .1f, 0, 0);
		// Concatenated scale: the outer edge at x 2560 to 7680 becomes 256 to 768.
		g2d.transform(at);
		
		GeneralPath shape = new GeneralPath();
		shape.moveTo(3200.0,3200.0);
		shape.lineTo(7040.0,3200.0);
		shape.curveTo(7393.0,3200.0,7680.0,3488.0,7680.0,3840.0);
		shape.lineTo(7680.0,6400.0);
		shape.curveTo(7680.0,6752.0,7392.0,7040.0,7040.0,7040.0);
		shape.lineTo(3200.0,7040.0);
		shape.curveTo(2847.0,7040.0,2560.0,6753.0,2560.0,6400.0);
		shape.lineTo(2560.0,3840.0);
		shape.curveTo(2560.0,3487.0,2847.0,3200.0,3200.0,3200.0);
		shape.closePath();
		// The inner rectangle runs opposite to the outer contour, so it becomes a hole; it leaves
		// a border of 640 units, or 64 after scaling.
		shape.moveTo(3200.0,3840.0);
		shape.lineTo(3200.0,6400.0);
		shape.lineTo(7040.0,6400.0);
		shape.lineTo(7040.0,3840.0);
		shape.lineTo(3200.0,3840.0);
		shape.closePath();

		g2d.setPaint(baseIconColor);
		g2d.fill(shape);

		// Reset the transform
		g2d.setTransform(transforms.pop());
	}
}
