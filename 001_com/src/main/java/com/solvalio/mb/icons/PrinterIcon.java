/*
 * Paints two filled shapes, both scaled by 25.6 from a design grid spanning 1 to 39. First comes a
 * serifed T in fillColor, then a square frame with a square handle at each corner in the accent
 * colour. The two colours are set independently, and the disabled state replaces both with
 * disabledIconColor. The T lies entirely within the frame's inner contour, which spans 7 to 33 on
 * both axes.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PrinterIcon extends BaseIcon {
	/**
	 * Java runs this initializer after the superclass constructor, so it copies whatever
	 * baseIconColor holds at that moment. The three-argument constructor then overwrites it.
	 */
	private Color fillColor = baseIconColor;
	
	public PrinterIcon(int size) {
		this.size = size;
	}
	
	/**
	 * The T's fillColor comes before the frame's color in the parameter list.
	 */
	public PrinterIcon(int size, Color fillColor, Color color) {
		this.size = size;
		this.color = color;
		this.fillColor = fillColor;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());
		// The frame's far edge at 39 becomes 998.4 units.
		g2.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0, 0));
			
		GeneralPath gp = new GeneralPath();
		// The T has a bar from x 11.52 to 28.45 across y 11 to 13, with ends turned down to 14.67.
		// Its stem, from x 18.99 to 20.98, runs down to y 27, and a base from 16.26 to 23.73 spans
		// y 27 to 29.
		gp.moveTo(23.73, 29.0);
		gp.lineTo(16.26, 29.0);
		gp.lineTo(16.26, 27.0);
		gp.lineTo(18.99, 27.0);
		gp.lineTo(18.99, 13.0);
		gp.lineTo(14.52, 13.0);
		gp.curveTo(13.97, 13.0, 13.52, 13.45, 13.52, 14.0);
		gp.lineTo(13.52, 14.67);
		gp.lineTo(11.52, 14.67);
		gp.lineTo(11.52, 14.0);
		gp.curveTo(11.52, 12.35, 12.870001, 11.0, 14.52, 11.0);
		gp.lineTo(25.45, 11.0);
		gp.curveTo(27.1, 11.0, 28.45, 12.35, 28.45, 14.0);
		gp.lineTo(28.45, 14.67);
		gp.lineTo(26.45, 14.67);
		gp.lineTo(26.45, 14.0);
		gp.curveTo(26.45, 13.45, 26.0, 13.0, 25.45, 13.0);
		gp.lineTo(20.980001, 13.0);
		gp.lineTo(20.980001, 27.0);
		gp.lineTo(23.710001, 27.0);
		gp.lineTo(23.710001, 29.0);
		gp.closePath();
		g2.setPaint(enabled ? fillColor : disabledIconColor);
		g2.fill(gp);
		
		GeneralPath gp1 = new GeneralPath();
		
		// The outer contour has 10-unit corner handles (1 to 11 and 29 to 39), joined by sides
		// whose outer edges sit at 5 and 35.
		gp1.moveTo(36.0, 39.0);
		gp1.lineTo(32.0, 39.0);
		gp1.curveTo(30.35, 39.0, 29.0, 37.65, 29.0, 36.0);
		gp1.lineTo(29.0, 35.0);
		gp1.lineTo(11.0, 35.0);
		gp1.lineTo(11.0, 36.0);
		gp1.curveTo(11.0, 37.65, 9.65, 39.0, 8.0, 39.0);
		gp1.lineTo(4.0, 39.0);
		gp1.curveTo(2.35, 39.0, 1.0, 37.65, 1.0, 36.0);
		gp1.lineTo(1.0, 32.0);
		gp1.curveTo(1.0, 30.35, 2.35, 29.0, 4.0, 29.0);
		gp1.lineTo(5.0, 29.0);
		gp1.lineTo(5.0, 11.0);
		gp1.lineTo(4.0, 11.0);
		gp1.curveTo(2.35, 11.0, 1.0, 9.65, 1.0, 8.0);
		gp1.lineTo(1.0, 4.0);
		gp1.curveTo(1.0, 2.35, 2.35, 1.0, 4.0, 1.0);
		gp1.lineTo(8.0, 1.0);
		gp1.curveTo(9.65, 1.0, 11.0, 2.35, 11.0, 4.0);
		gp1.lineTo(11.0, 5.0);
		gp1.lineTo(29.0, 5.0);
		gp1.lineTo(29.0, 4.0);
		gp1.curveTo(29.0, 2.35, 30.35, 1.0, 32.0, 1.0);
		gp1.lineTo(36.0, 1.0);
		gp1.curveTo(37.65, 1.0, 39.0, 2.35, 39.0, 4.0);
		gp1.lineTo(39.0, 8.0);
		gp1.curveTo(39.0, 9.65, 37.65, 11.0, 36.0, 11.0);
		gp1.lineTo(35.0, 11.0);
		gp1.lineTo(35.0, 29.0);
		gp1.lineTo(36.0, 29.0);
		gp1.curveTo(37.65, 29.0, 39.0, 30.35, 39.0, 32.0);
		gp1.lineTo(39.0, 36.0);
		gp1.curveTo(39.0, 37.65, 37.65, 39.0, 36.0, 39.0);
		gp1.closePath();
		// The remaining subpaths are a 6-unit square inside each corner handle and the inner
		// contour at 7 and 33, which leaves the sides 2 units thick.
		gp1.moveTo(32.0, 31.0);
		gp1.curveTo(31.45, 31.0, 31.0, 31.45, 31.0, 32.0);
		gp1.lineTo(31.0, 36.0);
		gp1.curveTo(31.0, 36.55, 31.45, 37.0, 32.0, 37.0);
		gp1.lineTo(36.0, 37.0);
		gp1.curveTo(36.55, 37.0, 37.0, 36.55, 37.0, 36.0);
		gp1.lineTo(37.0, 32.0);
		gp1.curveTo(37.0, 31.45, 36.55, 31.0, 36.0, 31.0);
		gp1.lineTo(32.0, 31.0);
		gp1.closePath();
		gp1.moveTo(4.0, 31.0);
		gp1.curveTo(3.45, 31.0, 3.0, 31.45, 3.0, 32.0);
		gp1.lineTo(3.0, 36.0);
		gp1.curveTo(3.0, 36.55, 3.45, 37.0, 4.0, 37.0);
		gp1.lineTo(8.0, 37.0);
		gp1.curveTo(8.55, 37.0, 9.0, 36.55, 9.0, 36.0);
		gp1.lineTo(9.0, 32.0);
		gp1.curveTo(9.0, 31.45, 8.55, 31.0, 8.0, 31.0);
		gp1.lineTo(4.0, 31.0);
		gp1.closePath();
		gp1.moveTo(11.0, 33.0);
		gp1.lineTo(29.0, 33.0);
		gp1.lineTo(29.0, 32.0);
		gp1.curveTo(29.0, 30.35, 30.35, 29.0, 32.0, 29.0);
		gp1.lineTo(33.0, 29.0);
		gp1.lineTo(33.0, 11.0);
		gp1.lineTo(32.0, 11.0);
		gp1.curveTo(30.35, 11.0, 29.0, 9.65, 29.0, 8.0);
		gp1.lineTo(29.0, 7.0);
		gp1.lineTo(11.0, 7.0);
		gp1.lineTo(11.0, 8.0);
		gp1.curveTo(11.0, 9.65, 9.65, 11.0, 8.0, 11.0);
		gp1.lineTo(7.0, 11.0);
		gp1.lineTo(7.0, 29.0);
		gp1.lineTo(8.0, 29.0);
		gp1.curveTo(9.65, 29.0, 11.0, 30.35, 11.0, 32.0);
		gp1.lineTo(11.0, 33.0);
		gp1.closePath();
		gp1.moveTo(32.0, 3.0);
		gp1.curveTo(31.45, 3.0, 31.0, 3.45, 31.0, 4.0);
		gp1.lineTo(31.0, 8.0);
		gp1.curveTo(31.0, 8.55, 31.45, 9.0, 32.0, 9.0);
		gp1.lineTo(36.0, 9.0);
		gp1.curveTo(36.55, 9.0, 37.0, 8.55, 37.0, 8.0);
		gp1.lineTo(37.0, 4.0);
		gp1.curveTo(37.0, 3.45, 36.55, 3.0, 36.0, 3.0);
		gp1.lineTo(32.0, 3.0);
		gp1.closePath();
		gp1.moveTo(4.0, 3.0);
		gp1.curveTo(3.45, 3.0, 3.0, 3.45, 3.0, 4.0);
		gp1.lineTo(3.0, 8.0);
		gp1.curveTo(3.0, 8.55, 3.45, 9.0, 4.0, 9.0);
		gp1.lineTo(8.0, 9.0);
		gp1.curveTo(8.55, 9.0, 9.0, 8.55, 9.0, 8.0);
		gp1.lineTo(9.0, 4.0);
		gp1.curveTo(9.0, 3.45, 8.55, 3.0, 8.0, 3.0);
		gp1.lineTo(4.0, 3.0);
		gp1.closePath();
		
		// The frame uses the accent colour, independent of fillColor.
		g2.setPaint(enabled ? color : disabledIconColor);
		g2.fill(gp1);
		
		// Only the transform is restored; the paint set above stays on g2.
		g2.setTransform(transformStack.pop());
	}
}
