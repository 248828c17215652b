/*
 * Paints a warning triangle with an exclamation mark, optionally overlaid with an X cross at the
 * lower right, and extends the inherited cache key with the marked flag and accent colour.
 * paintGlyph scales by 25.6, fills the shapes from the two public static path builders, adds the
 * cross when marked, then restores the caller's transform.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class WarningIcon extends BaseIcon {
	boolean marked = false, highlighted2 = false;
	/**
	 * Paints the exclamation mark; it takes the inherited baseIconColor at construction unless the
	 * four-argument constructor replaces it.
	 */
	private Color accentColor = baseIconColor;

	public WarningIcon(int size) {
		this.size = size;
	}
	
	public WarningIcon(int size, boolean highlighted, boolean marked) {
		this.size = size;
		this.marked = marked;
	}
	
	public WarningIcon(int size, boolean highlighted, boolean marked, Color accentColor) {
		this.size = size;
		this.marked = marked;
		this.accentColor = accentColor;
	}
	
	@Override
	public String getCacheKey() {
		// Appends "X" when marked and "A" plus the accent's ARGB hex: opaque red has getRGB
		// 0xFFFF0000, giving the suffix "Affff0000". A null accent adds nothing.
		return super.getCacheKey() + (marked ? "X" : "")
				+ (accentColor == null ? "" : "A" + Integer.toHexString(accentColor.getRGB()));
	}
	
	public boolean isMarked() {
		return marked;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		t.push(g.getTransform());
		
		g.transform(new AffineTransform(25.6f,0,0,25.6f,0,0));
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(triangleOutline());

		g.setPaint(enabled ? accentColor : disabledIconColor);
		g.fill(exclamationMark());
		
		if (marked) {
			GeneralPath path = new GeneralPath();

			// Two diagonal bars crossing at (32, 32) fill the square from 24 to 40 on both axes,
			// reaching past the triangle's lower-right corner at about (37.7, 36.5).
			path.moveTo(24, 38.357);
			path.lineTo(38.357, 24);
			path.lineTo(40, 25.643);
			path.lineTo(25.643, 40);
			path.closePath();
			
			path.moveTo(24, 25.643);
			path.lineTo(25.643, 24);
			path.lineTo(40, 38.357);
			path.lineTo(38.357, 40);
			path.closePath();
			
			// A 5-unit stroke (128 device units) in the background colour, or white on black, cuts
			// the cross out of the triangle before the fill paints it on top.
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			g.setStroke(new BasicStroke(5));
			g.draw(path);
			
			g.setPaint(enabled ? color : disabledIconColor);
			g.fill(path);

		}
		
		g.setTransform(t.pop());
		
	}

	/**
	 * Builds a new path on each call, so callers may transform or append to it; it holds the
	 * rounded outer triangle and an inner contour inset about 2 units (bottom 36.46 against
	 * 34.45), filled together by paintGlyph.
	 */
	public static GeneralPath triangleOutline() {
		GeneralPath path = new GeneralPath();
		path.moveTo(35.09, 36.46);
		path.lineTo(4.91, 36.46);
		path.curveTo(3.83, 36.46, 2.87, 35.91, 2.32, 34.98);
		path.curveTo(1.78, 34.05, 1.77, 32.94, 2.29, 32);
		path.lineTo(17.38, 5.08);
		path.curveTo(17.92, 4.12, 18.9, 3.55, 20, 3.55);
		path.curveTo(21.1, 3.55, 22.08, 4.12, 22.62, 5.08);
		path.lineTo(37.71, 31.99);
		path.curveTo(38.24, 32.93, 38.23, 34.04, 37.68, 34.97);
		path.curveTo(37.14, 35.9, 36.17, 36.45, 35.09, 36.45);
		path.closePath();
		path.moveTo(20, 5.54);
		path.curveTo(19.82, 5.54, 19.39, 5.59, 19.13, 6.05);
		path.lineTo(19.13, 6.05);
		path.curveTo(19.13, 6.05, 4.04, 32.96, 4.04, 32.96);
		path.curveTo(3.79, 33.41, 3.96, 33.81, 4.04, 33.96);
		path.curveTo(4.13, 34.11, 4.39, 34.45, 4.9, 34.45);
		path.lineTo(35.07, 34.45);
		path.curveTo(35.59, 34.45, 35.85, 34.1, 35.93, 33.96);
		path.curveTo(36.02, 33.81, 36.19, 33.42, 35.93, 32.96);
		path.lineTo(20.87, 6.06);
		path.curveTo(20.61, 5.6, 20.17, 5.55, 20, 5.55);
		path.closePath();
		return path;
	}
	
	/**
	 * Returns a new path with a bar tapering from 2.54 wide at y 15 to 2 wide at y 26, and a dot
	 * of radius 1.5 centred on (20, 30).
	 */
	public static GeneralPath exclamationMark() {
		GeneralPath path = new GeneralPath();
		path.moveTo(21.27, 15);
		path.lineTo(21, 26);
		path.lineTo(19, 26);
		path.lineTo(18.73, 15);
		path.lineTo(21.27, 15);
		path.lineTo(21.27, 15);
		path.closePath();
		path.moveTo(20, 28.5);
		path.curveTo(20.827, 28.5, 21.5, 29.173, 21.5, 30);
		path.curveTo(21.5, 30.827, 20.827, 31.5, 20, 31.5);
		path.curveTo(19.173, 31.5, 18.5, 30.827, 18.5, 30);
		path.curveTo(18.5, 29.173, 19.173, 28.5, 20, 28.5);
		path.closePath();
		return path;
	}

	

}
