/*
 * Paints a box glyph and then adds one of two overlays on top of it. When container is true, the
 * overlay is a downward arrow in the lower right set off by a background-coloured halo. When it is
 * false, the overlay is a slanted band across the box top. getCacheKey separates the two variants,
 * and paintGlyph scales a 40-unit grid by 25.6, fills the box, then the overlay, and restores the
 * caller's transform.
 */
package com.solvalio.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Container icon
 */
public class ContainerIcon extends BaseIcon{
	
	/**
	 * Boolean to decide whether we're drawing a container or a non-container
	 */
	private boolean container = true;
	

	/**
	 * Class constructor
	 * @param iconSize specifies the icon's height/width.
	 * @param container if true, then draw a container layer else draw a non-container layer
	 */
	public ContainerIcon(int iconSize, boolean container) {
		this.size = iconSize;
		this.container = container;
	}
	
	@Override
	public String getCacheKey() {
		// For the non-container variant, every "SVG" in the inherited key becomes "ContainerSVG",
		// while the container variant keeps the inherited key unchanged. The two variants only get
		// distinct keys when the inherited key contains "SVG".
		return super.getCacheKey().replace("SVG", container ? "SVG" : "ContainerSVG");
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		
		// Scales the 40-unit grid to 1024 user units (40 × 25.6).
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		// The box is an outer hexagonal outline followed by subpaths tracing its right face, left
		// face and two strips of its top. All of them are filled together in baseIconColor.
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(20.0, 38.17);
		p0.curveTo(19.82, 38.17, 19.63, 38.15, 19.450, 38.11);
		p0.curveTo(19.04, 38.03, 18.71, 37.84, 18.17, 37.54);
		p0.lineTo(5.27, 30.37);
		p0.curveTo(4.69, 30.05, 4.35, 29.86, 4.05, 29.53);
		p0.curveTo(3.78, 29.24, 3.59, 28.91, 3.45, 28.53);
		p0.curveTo(3.32, 28.11, 3.32, 27.71, 3.32, 27.05);
		p0.lineTo(3.32, 12.91);
		p0.curveTo(3.32, 12.25, 3.32, 11.85, 3.46, 11.73);
		p0.curveTo(3.58, 11.06, 3.78, 10.72, 4.05, 10.73);
		p0.curveTo(4.35, 10.10, 4.7, 9.910, 5.27, 9.59);
		p0.lineTo(11.65, 6.05);
		p0.curveTo(11.65, 6.050, 11.68, 6.03, 11.7, 6.02);
		p0.lineTo(18.16, 2.43);
		p0.curveTo(18.7, 2.13, 19.03, 1.94, 19.450, 1.86);
		p0.curveTo(19.82, 1.78, 20.19, 1.78, 20.55, 1.86);
		p0.curveTo(20.96, 1.95, 21.29, 2.13, 21.840, 2.43);
		p0.lineTo(34.73, 9.59);
		p0.curveTo(35.31, 9.91, 35.65, 10.10, 35.95, 10.43);
		p0.curveTo(36.22, 10.72, 36.41, 11.05, 36.540, 11.43);
		p0.curveTo(36.68, 11.85, 36.68, 12.25, 36.68, 12.91);
		p0.lineTo(36.68, 27.05);
		p0.curveTo(36.68, 27.71, 36.68, 28.11, 36.540, 28.54);
		p0.curveTo(36.42, 28.91, 36.220, 29.24, 35.950, 29.54);
		p0.curveTo(35.65, 29.86, 35.3, 30.05, 34.73, 30.37);
		p0.lineTo(21.84, 37.52);
		p0.curveTo(21.28, 37.83, 20.960, 38.01, 20.550, 38.1);
		p0.curveTo(20.370, 38.14, 20.18, 38.16, 20.0, 38.16);
		p0.closePath();
		p0.moveTo(34.68, 12.97);
		p0.lineTo(21.0, 20.57);
		p0.lineTo(21.0, 35.7);
		p0.lineTo(33.77, 28.63);
		p0.curveTo(34.15, 28.42, 34.4, 28.28, 34.48, 28.19);
		p0.curveTo(34.550, 28.11, 34.61, 28.02, 34.64, 27.92);
		p0.curveTo(34.68, 27.81, 34.68, 27.51, 34.68, 27.07);
		p0.closePath();
		p0.moveTo(5.32, 12.99);
		p0.lineTo(5.32, 27.07);
		p0.curveTo(5.32, 27.51, 5.32, 27.81, 5.360, 27.92);
		p0.curveTo(5.39, 28.02, 5.45, 28.11, 5.52, 28.19);
		p0.curveTo(5.6, 28.28, 5.85, 28.42, 6.23, 28.63);
		p0.lineTo(19.0, 35.72);
		p0.lineTo(19.0, 20.59);
		p0.closePath();
		p0.moveTo(6.38, 11.29);
		p0.lineTo(20.0, 18.86);
		p0.lineTo(25.78, 15.65);
		p0.lineTo(12.16, 8.08);
		p0.closePath();
		p0.moveTo(14.22, 6.93);
		p0.lineTo(27.84, 14.5);
		p0.lineTo(33.62, 11.29);
		p0.lineTo(20.87, 4.21);
		p0.curveTo(20.5, 4.01, 20.26, 3.87, 20.15, 3.85);
		p0.curveTo(20.05, 3.83, 19.95, 3.83, 19.85, 3.85);
		p0.curveTo(19.74, 3.87, 19.5, 4.01, 19.130, 4.21);
		p0.closePath();
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(p0);
		
		GeneralPath p1 = new GeneralPath();
	
		// The arrow points down at x 31 and spans y 24 to 37, overlapping the lower right of the
		// box.
		if (container){
			p1.moveTo(31, 37);
			p1.curveTo(30.74, 37.0, 30.49, 36.9, 30.29, 36.710);
			p1.lineTo(26.29, 32.71);
			p1.lineTo(27.7, 31.3);
			p1.lineTo(29.99, 33.59);
			p1.lineTo(29.99, 24.0);
			p1.lineTo(31.99, 24.0);
			p1.lineTo(31.99, 33.59);
			p1.lineTo(34.28, 31.3);
			p1.lineTo(35.69, 32.71);
			p1.lineTo(31.69, 36.71);
			p1.curveTo(31.49, 36.91, 31.240, 37.0, 30.98, 37.0);
			p1.closePath();
			
			// The arrow outline is stroked first in the background colour, or in white when
			// colorsMatch reports a black background, which carves a gap around the arrow. The
			// stroke width of 7 is in grid units because the scale is already applied, so the halo
			// reaches 3.5 units beyond the outline.
			g.setPaint(com.solvalio.pdf.dialogs.ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white :  g.getBackground());
			g.setStroke(new BasicStroke(7));
			g.draw(p1);
			
			// The fill must come after the halo stroke, or the halo would paint over the arrow.
			g.setPaint(enabled ? color : disabledIconColor);
			g.fill(p1);
		} else{
			// This is a slanted band, about 4 units wide, running from near (10, 6) down to x 30
			// at y 16 to 21, across the box top.
			p1.moveTo( 9.715,  7.010);
			p1.lineTo(13.715,  5.010);
			p1.lineTo(30.335, 15.640);
			p1.lineTo(30.335, 20.640);
			p1.lineTo(26.335, 22.640);
			p1.lineTo(26.335, 17.640);
			p1.closePath();
		
			g.setPaint(enabled ? color : disabledIconColor);
			g.fill(p1);
		}
		
		g.setTransform(transforms.pop());
	}
}
