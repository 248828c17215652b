/*
 * Paints a printer glyph: an outlined body with upper and lower boxes in a neutral or accent
 * color, a small bar in the glyph color and, in preflight mode, a magnifier over the lower right
 * corner. The magnifier is first stroked wide in a background-derived color to clear the lines
 * under it, then filled. getCacheKey appends Preflight so the two variants get different keys, and
 * the caller's transform is saved first and restored last.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class PrintIcon extends BaseIcon {
	/**
	 * Set only by the two-argument constructor; read by getCacheKey and paintGlyph.
	 */
	boolean preflight = false;
	
	public PrintIcon(int iconSize) {
		size = iconSize;
	}
	
	public PrintIcon(int iconSize, boolean preflight) {
		size = iconSize;
		this.preflight = preflight;
	}
	
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (preflight ? "Preflight" : ""); 
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean activeDocument) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g.getTransform());
		
		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0)); //icon-print
		GeneralPath p0, p1;
			p0 = new GeneralPath();
			p1 = new GeneralPath();
			// Each of the three inner subpaths after this outer contour is wound opposite to it,
			// so under GeneralPath's default non-zero rule each one cuts a hole. This leaves
			// 2-unit-wide outlines, for example the outer left edge at x 2 against the inner one
			// at x 4.
			p1.moveTo(34.82, 10);
			p1.lineTo(31, 10);
			p1.lineTo(31, 5);
			p1.curveTo(31, 3.34, 29.66, 2, 28, 2);
			p1.lineTo(12, 2);
			p1.curveTo(10.34, 2, 9, 3.34, 9, 5);
			p1.lineTo(9, 10);
			p1.lineTo(5.18, 10);
			p1.curveTo(3.42, 10, 2, 11.42, 2, 13.18);
			p1.lineTo(2, 27.82);
			p1.curveTo(2, 29.58, 3.42, 31, 5.18, 31);
			p1.lineTo(9, 31);
			p1.lineTo(9, 33.82);
			p1.curveTo(9, 35.58, 10.42, 37, 12.18, 37);
			p1.lineTo(27.82, 37);
			p1.curveTo(29.58, 37, 31.0, 35.58, 31, 33.82);
			p1.lineTo(31, 31);
			p1.lineTo(34.82, 31);
			p1.curveTo(36.58, 31.0, 38, 29.58, 38, 27.82);
			p1.lineTo(38, 13.18);
			p1.curveTo(38, 11.42, 36.58, 10, 34.82, 10);
			p1.closePath();
			p1.moveTo(11, 5);
			p1.curveTo(11, 4.44, 11.44, 4, 12, 4);
			p1.lineTo(28, 4);
			p1.curveTo(28.56, 4, 29, 4.44, 29, 5);
			p1.lineTo(29, 10);
			p1.lineTo(11, 10);
			p1.lineTo(11, 5);
			p1.closePath();
			p1.moveTo(29, 33.82);
			p1.curveTo(29, 34.48, 28.48, 35, 27.82, 35);
			p1.lineTo(12.18, 35);
			p1.curveTo(11.52, 35, 11, 34.48, 11, 33.82);
			p1.lineTo(11, 25.18);
			p1.curveTo(11, 24.52, 11.52, 24, 12.18, 24);
			p1.lineTo(27.82, 24);
			p1.curveTo(28.48, 24, 29, 24.52, 29, 25.18);
			p1.lineTo(29, 33.82);
			p1.closePath();
			p1.moveTo(36, 27.82);
			p1.curveTo(36, 28.48, 35.48, 29, 34.82, 29);
			p1.lineTo(31, 29);
			p1.lineTo(31, 25.18);
			p1.curveTo(31, 23.42, 29.58, 22, 27.82, 22);
			p1.lineTo(12.18, 22);
			p1.curveTo(10.42, 22, 9, 23.42, 9, 25.18);
			p1.lineTo(9f, 29f);
			p1.lineTo(5.18, 29);
			p1.curveTo(4.51, 29, 4.0, 28.48, 4, 27.82);
			p1.lineTo(4, 13.18);
			p1.curveTo(4.0, 12.52, 4.52, 12, 5.18, 12);
			p1.lineTo(34.82, 12);
			p1.curveTo(35.48, 12, 36, 12.52, 36, 13.18);
			p1.lineTo(36, 27.82);
			p1.closePath();
			
			// While the document is active, the outline uses accentForegroundColor when
			// highlighted and baseIconColor otherwise. The glyph color is kept for the small bar
			// and the magnifier.
			g.setPaint(activeDocument ? (highlighted ? accentForegroundColor : baseIconColor) : disabledIconColor);
			g.fill(p1);
			// Rounded bar spanning x 8 to 16 and y 16 to 18.
			p1 = new GeneralPath();
			p1.moveTo(16, 17);
			p1.curveTo(16.0, 17.56, 15.56, 18, 15, 18);
			p1.lineTo(9, 18);
			p1.curveTo(8.44, 18, 8, 17.56, 8, 17);
			p1.curveTo(8.0, 16.44, 8.44, 16, 9, 16);
			p1.lineTo(15, 16);
			p1.curveTo(15.56, 16, 16.0, 16.44, 16, 17);
			p1.closePath();
			g.setPaint(activeDocument ? color : disabledIconColor);
			g.fill(p1);
		
		if (preflight) {
			p0 = new GeneralPath();
			
			// Lens ring centered near (26.76, 26.76), with outer radius 7 (19.76 to 33.76) and
			// inner radius about 5, plus a handle ending near (36.95, 36.95).
			p0.moveTo(35.95, 36.95);
			p0.curveTo(35.69, 36.95, 35.44, 36.85, 35.24, 36.66);
			p0.lineTo(30.95, 32.37);
			p0.curveTo(28.21, 34.42, 24.3, 34.2, 21.81, 31.71);
			p0.curveTo(20.49, 30.39, 19.76, 28.63, 19.76, 26.76);
			p0.curveTo(19.76, 24.89, 20.49, 23.13, 21.81, 21.81);
			p0.curveTo(24.54, 19.08, 28.98, 19.08, 31.71, 21.81);
			p0.curveTo(33.03, 23.13, 33.76, 24.89, 33.76, 26.76);
			p0.curveTo(33.76, 28.29, 33.27, 29.75, 32.37, 30.95);
			p0.lineTo(36.66, 35.24);
			p0.curveTo(37.05, 35.63, 37.05, 36.26, 36.66, 36.65);
			p0.curveTo(36.46, 36.85, 36.21, 36.94, 35.95, 36.94);
			p0.closePath();
			p0.moveTo(26.76, 21.76);
			p0.curveTo(25.48, 21.76, 24.2, 22.25, 23.22, 23.22);
			p0.curveTo(22.24, 24.19, 21.76, 25.42, 21.76, 26.76);
			p0.curveTo(21.76, 28.1, 22.28, 29.35, 23.22, 30.3);
			p0.curveTo(25.17, 32.25, 28.34, 32.25, 30.29, 30.3);
			p0.curveTo(31.23, 29.36, 31.75, 28.1, 31.75, 26.76);
			p0.curveTo(31.75, 25.42, 31.23, 24.17, 30.29, 23.22);
			p0.curveTo(29.35, 22.27, 28.03, 21.76, 26.75, 21.76);
			p0.closePath();
			
			// outline the magnifier in a contrasting color before filling it
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			// The halo color set above is white on a black background and the background itself
			// otherwise. A 7-unit stroke reaches 3.5 units outside the magnifier, which covers the
			// printer lines around it before the fill.
			g.setStroke(new BasicStroke(7f));
			g.draw(p0);
			g.setPaint(activeDocument ? color : disabledIconColor);
			g.fill(p0);
		}
		
		g.setTransform(tStack.pop());
	}
}
