/*
 * Paints a column-guide glyph of three rounded bars and two bracket markers that span the gaps
 * between them, filled in two colors. A flag set at construction flips the whole drawing across
 * its diagonal to give a vertical variant, and it also changes the cache key so the two
 * orientations stay apart. The transform is pushed onto a local stack before each change and
 * popped in reverse order at the end, so the caller's transform is restored either way.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Icon representing column guides.

 */
public class ColumnsIcon extends BaseIcon {
	
	/**
	 * Flag controls whether the icon is vertical or not
	 */
	private boolean vertical = false;

	/**
	 * Constructor that takes in the size of the icon.
	 * @param size
	 */
	public ColumnsIcon(int size, boolean vertical) {
		super();
		this.size = size;
		// The flag is only set here, so the extra push and the extra pop in paintGlyph always
		// agree.
		this.vertical = vertical;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.mb.icons.BaseIcon#getCacheKey()
	 */
	@Override
	public String getCacheKey() {
		// The orientation suffix keeps a horizontal and a vertical icon from sharing a key that
		// would otherwise be equal.
		return super.getCacheKey() + (vertical ? "Vert" : "Horiz");
	}
	
	/**
	 * Paint the icon into the graphics context
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		// Hold the graphics transform so it can be restored at the end.
		LinkedList<AffineTransform> gStack = new java.util.LinkedList<AffineTransform>();
		gStack.push(g.getTransform());
		// The glyph coordinates lie between 4 and 36, so this scale maps them to about 102.4 to
		// 921.6 in the caller's space.
		g.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));
		
		if (vertical) {
			// The scaled transform is pushed here, so the vertical case holds two saved
			// transforms.
			gStack.push(g.getTransform());
			// This matrix swaps x and y, mirroring across the diagonal: the bar corner (9, 15)
			// lands at (15, 9), so upright bars become horizontal rows and the top markers move to
			// the left edge.
			g.transform(new AffineTransform(0f, 1f, 1f, 0f, 0f, 0f));
		}

		// Draw the three column bars
		GeneralPath gPath = new GeneralPath();

		// Each bar is a rectangle with corners of radius 1, drawn as quarter curves whose control
		// points sit 0.55 from the corner. The left bar runs from y 14 to 33.
		gPath.moveTo(9f, 15f);
		gPath.lineTo(9f, 32f);
		gPath.curveTo(9f, 32.55f, 8.55f, 33f, 8f, 33f);
		gPath.lineTo(5f, 33f);
		gPath.curveTo(4.45f, 33f, 4f, 32.55f, 4f, 32f);
		gPath.lineTo(4f, 15f);
		gPath.curveTo(4f, 14.45f, 4.45f, 14f, 5f, 14f);
		gPath.lineTo(8f, 14f);
		gPath.curveTo(8.55f, 14f, 9f, 14.45f, 9f, 15f);
		gPath.closePath();

		gPath.moveTo(35f, 17f);
		gPath.lineTo(32f, 17f);
		gPath.curveTo(31.45f, 17f, 31f, 17.45f, 31f, 18f);
		gPath.lineTo(31f, 35f);
		gPath.curveTo(31f, 35.55f, 31.45f, 36f, 32f, 36f);
		gPath.lineTo(35f, 36f);
		gPath.curveTo(35.55f, 36f, 36f, 35.55f, 36f, 35f);
		gPath.lineTo(36f, 18f);
		gPath.curveTo(36f, 17.45f, 35.55f, 17f, 35f, 17f);
		gPath.closePath();

		// The middle bar stops at y 30, shorter than the outer bars.
		gPath.moveTo(21.5f, 17f);
		gPath.lineTo(18.5f, 17f);
		gPath.curveTo(17.95f, 17f, 17.5f, 17.45f, 17.5f, 18f);
		gPath.lineTo(17.5f, 29f);
		gPath.curveTo(17.5f, 29.55f, 17.95f, 30f, 18.5f, 30f);
		gPath.lineTo(21.5f, 30f);
		gPath.curveTo(22.05f, 30f, 22.5f, 29.55f, 22.5f, 29f);
		gPath.lineTo(22.5f, 18f);
		gPath.curveTo(22.5f, 17.45f, 22.05f, 17f, 21.5f, 17f);
		gPath.closePath();
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);	
		g.fill(gPath);

		// draw left spacing marker.
		gPath = new GeneralPath();

		// The left marker runs from x 8 to 17.5, with end ticks near the left bar's right edge at
		// 9 and the middle bar's left edge at 17.5, and a crossbar between y 7 and 9.
		gPath.moveTo(17.5f, 5f);
		gPath.lineTo(17.5f, 11f);
		gPath.curveTo(17.5f, 11.55f, 17.05f, 12f, 16.5f, 12f);
		gPath.curveTo(15.950001f, 12f, 15.5f, 11.55f, 15.5f, 11f);
		gPath.lineTo(15.5f, 9f);
		gPath.lineTo(10f, 9f);
		gPath.lineTo(10f, 11f);
		gPath.curveTo(10f, 11.55f, 9.55f, 12f, 9f, 12f);
		gPath.curveTo(8.45f, 12f, 8f, 11.55f, 8f, 11f);
		gPath.lineTo(8f, 5f);
		gPath.curveTo(8f, 4.45f, 8.45f, 4f, 9f, 4f);
		gPath.curveTo(9.55f, 4f, 10f, 4.45f, 10f, 5f);
		gPath.lineTo(10f, 7f);
		gPath.lineTo(15.5f, 7f);
		gPath.lineTo(15.5f, 5f);
		gPath.curveTo(15.5f, 4.45f, 15.95f, 4f, 16.5f, 4f);
		gPath.curveTo(17.05f, 4f, 17.5f, 4.45f, 17.5f, 5f);
		gPath.closePath();
		
		// The markers use color while the bars use baseIconColor, but both fall back to
		// disabledIconColor when disabled.
		g.setPaint(enabled ? color : disabledIconColor);	
		g.fill(gPath);
		
		
		// draw right spacing marker.
		gPath = new GeneralPath();

		gPath.moveTo(32f, 5f);
		gPath.lineTo(32f, 11f);
		gPath.curveTo(32f, 11.55f, 31.55f, 12f, 31f, 12f);
		gPath.curveTo(30.45f, 12f, 30f, 11.55f, 30f, 11f);
		gPath.lineTo(30f, 9f);
		gPath.lineTo(24.5f, 9f);
		gPath.lineTo(24.5f, 11f);
		gPath.curveTo(24.5f, 11.55f, 24.05f, 12f, 23.5f, 12f);
		gPath.curveTo(22.95f, 12f, 22.5f, 11.55f, 22.5f, 11f);
		gPath.lineTo(22.5f, 5f);
		gPath.curveTo(22.5f, 4.45f, 22.95f, 4f, 23.5f, 4f);
		gPath.curveTo(24.05f, 4f, 24.5f, 4.45f, 24.5f, 5f);
		gPath.lineTo(24.5f, 7f);
		gPath.lineTo(30f, 7f);
		gPath.lineTo(30f, 5f);
		gPath.curveTo(30f, 4.45f, 30.45f, 4f, 31f, 4f);
		gPath.curveTo(31.55f, 4f, 32f, 4.45f, 32f, 5f);
		gPath.closePath();
		
		// No new paint is set, so the right marker reuses the marker paint set above.
		g.fill(gPath);
				
		// return to the original transform.
		g.setTransform(gStack.pop());
		
		// In the vertical case the first pop returns only the scaled transform, since it was
		// pushed last. This second pop restores the caller's transform, and without it the caller
		// would be left scaled.
		if (vertical) {
			g.setTransform(gStack.pop());
		}
	}
}
