/*
 * Paints a 3 × 3 table grid into the given Graphics2D, with glyph units scaled by 25.6 for the
 * call. The rounded border is filled first with baseIconColor, then the interior grid lines with
 * color; both use disabledIconColor when enabled is false. The transform captured at entry is
 * restored after both fills.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TableIcon extends BaseIcon {
	/**
	 * Create new instance of TableIcon
	 * @param size Size of icon
	 */
	public TableIcon(int size){
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// Saves the caller's transform so the scale below can be undone.
		transforms.push(g2d.getTransform());
		
		// Scale the glyph coordinates to the icon's drawing space.
		AffineTransform at = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		// Concatenated onto the current transform; the border width of 2 glyph units becomes 51.2.
		g2d.transform(at);
		
		GeneralPath shape = new GeneralPath();
		shape.moveTo(35.0,37.0);
		shape.lineTo(5.0,37.0);
		shape.curveTo(3.9,37.0,3.0,36.1,3.0,35.0);
		shape.lineTo(3.0,5.0);
		shape.curveTo(3.0,3.9,3.9,3.0,5.0,3.0);
		shape.lineTo(35.0,3.0);
		shape.curveTo(36.1,3.0,37.0,3.9,37.0,5.0);
		shape.lineTo(37.0,35.0);
		shape.curveTo(37.0,36.1,36.1,37.0,35.0,37.0);
		shape.closePath();
		// Inner square wound opposite to the outer rounded square, so under the non-zero rule it
		// is cut out and leaves a 2-unit border.
		shape.moveTo(5.0,5.0);
		shape.lineTo(5.0,35.0);
		shape.lineTo(35.0,35.0);
		shape.lineTo(35.0,5.0);
		shape.lineTo(5.0,5.0);
		shape.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
		
		// The outline of the grid lines: bands 2 units wide at 14–16 and 24–26 on each axis, from
		// 5 to 35.
		shape = new GeneralPath();
		shape.moveTo(26.0,35.0);
		shape.lineTo(24.0,35.0);
		shape.lineTo(24.0,26.0);
		shape.lineTo(16.0,26.0);
		shape.lineTo(16.0,35.0);
		shape.lineTo(14.0,35.0);
		shape.lineTo(14.0,26.0);
		shape.lineTo(5.0,26.0);
		shape.lineTo(5.0,24.0);
		shape.lineTo(14.0,24.0);
		shape.lineTo(14.0,16.0);
		shape.lineTo(5.0,16.0);
		shape.lineTo(5.0,14.0);
		shape.lineTo(14.0,14.0);
		shape.lineTo(14.0,5.0);
		shape.lineTo(16.0,5.0);
		shape.lineTo(16.0,14.0);
		shape.lineTo(24.0,14.0);
		shape.lineTo(24.0,5.0);
		shape.lineTo(26.0,5.0);
		shape.lineTo(26.0,14.0);
		shape.lineTo(35.0,14.0);
		shape.lineTo(35.0,16.0);
		shape.lineTo(26.0,16.0);
		shape.lineTo(26.0,24.0);
		shape.lineTo(35.0,24.0);
		shape.lineTo(35.0,26.0);
		shape.lineTo(26.0,26.0);
		shape.lineTo(26.0,35.0);
		shape.closePath();
		// The centre cell runs opposite to the grid outline, so it stays empty; reversing it would
		// fill the middle cell solid.
		shape.moveTo(16.0,24.0);
		shape.lineTo(24.0,24.0);
		shape.lineTo(24.0,16.0);
		shape.lineTo(16.0,16.0);
		shape.lineTo(16.0,24.0);
		shape.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(shape);

		// Reset the transform
		g2d.setTransform(transforms.pop());
	}
}
