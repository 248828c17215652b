/*
 * Paints an eye glyph into a Graphics2D, adding a diagonal slash when visible is true, and varies
 * the inherited cache key by that flag. paintGlyph saves the incoming transform, scales by 25.6,
 * fills the eye, draws the slash if needed, then restores only the transform, so paint and stroke
 * stay changed.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class EyeIcon extends BaseIcon {
	boolean visible = true;
	
	public EyeIcon(int size, boolean visible) {
		this.size = size;
		this.visible = visible;
	}
	
	@Override
	public String getCacheKey() {
		// When visible is false, each "Hide" in the inherited key becomes "Show", so the two
		// states are cached apart only if that key contains "Hide".
		if (!visible) {
			return super.getCacheKey().replace("Hide", "Show");
		}
		return super.getCacheKey();
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		// One-entry stack holding the caller's transform; popping it at the end keeps later
		// painting unscaled.
		t.push(g.getTransform());
		
		// Design coordinates from 2 to 38 land at about 51 to 973 device units (2 × 25.6, 38 ×
		// 25.6).
		g.transform(new AffineTransform(25.6f,0,0,25.6f,0,0));
		g.setPaint(enabled ? baseIconColor : disabledIconColor);

		GeneralPath path = new GeneralPath();
		path.moveTo(38, 20);
		path.curveTo(38, 20.46, 37.84, 20.91, 37.52, 21.28);
		path.curveTo(35.38, 23.740000000000002, 27.81, 31.78, 20, 31.78);
		path.curveTo(12.19, 31.78, 4.62, 23.740000000000002, 2.4800000000000004, 21.28);
		path.curveTo(2.16, 20.91, 2, 20.46, 2, 20);
		path.curveTo(2, 19.55, 2.16, 19.1, 2.48, 18.72);
		path.curveTo(4.62, 16.26, 12.19, 8.22, 20, 8.22);
		path.curveTo(27.81, 8.22, 35.38, 16.26, 37.52, 18.72);
		path.curveTo(37.84, 19.1, 38, 19.55, 38, 20);
		path.closePath();
		
		path.moveTo(20, 29.78);
		path.curveTo(26.92, 29.78, 33.94, 22.34, 36, 20);
		path.curveTo(33.94, 17.73, 26.92, 10.22, 20, 10.22);
		path.curveTo(13.040000000000001, 10.22, 5.99, 17.73, 4, 20);
		path.curveTo(5.99, 22.34, 13.040000000000001, 29.78, 20, 29.78);
		path.closePath();
		path.moveTo(14.06, 20);
		path.curveTo(14.06, 16.73, 16.73, 14.06, 20, 14.06);
		path.curveTo(23.28, 14.06, 25.94, 16.73, 25.94, 20);
		path.curveTo(25.94, 23.28, 23.28, 25.94, 20, 25.94);
		path.curveTo(16.73, 25.94, 14.06, 23.28, 14.06, 20);
		path.closePath();

		path.moveTo(20, 16.06);
		path.curveTo(17.830000000000002, 16.06, 16.06, 17.830000000000002, 16.06, 20);
		path.curveTo(16.06, 22.17, 17.830000000000002, 23.94, 20, 23.94);
		path.curveTo(22.17, 23.94, 23.94, 22.17, 23.94, 20);
		path.curveTo(23.94, 17.830000000000002, 22.17, 16.06, 20, 16.06);
		path.closePath();
		// All four contours are filled in one call with the path's default winding rule, so
		// whether inner contours show as holes depends on the direction each is traced.
		g.fill(path);

		if (visible) {
			path = new GeneralPath();

			path.moveTo(35.71, 5.71);
			path.lineTo(5.71, 35.71);
			path.curveTo(5.51, 35.9, 5.26, 36, 5, 36);
			path.curveTo(4.74, 36, 4.49, 35.9, 4.29, 35.71);
			path.curveTo(3.9, 35.32, 3.9, 34.68, 4.29, 34.29);
			path.lineTo(11.72, 26.86);
			path.lineTo(15.15, 23.43);
			path.lineTo(16.6, 21.98);
			path.lineTo(26.490000000000002, 12.09);
			path.lineTo(27.95, 10.63);
			path.lineTo(34.29, 4.29);
			path.curveTo(34.68, 3.9, 35.32, 3.9, 35.71, 4.29);
			path.curveTo(36.1, 4.68, 36.1, 5.32, 35.71, 5.71);
			path.closePath();
			
			// The slash is stroked 4 units wide (102.4 device units) in the background colour, or
			// white on a black background, before the fill, so a halo cuts it out of the eye; the
			// reverse order would paint the halo over the slash.
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			g.setStroke(new BasicStroke(4));
			g.draw(path);
			
			g.setPaint(enabled ? color : disabledIconColor);
			g.fill(path);
		}
		
		g.setTransform(t.pop());
	}
}
