/*
 * Draws a film-strip glyph as filled vector shapes on a 40-unit design grid, scaled up before
 * painting and restored afterwards. paintGlyph saves the caller's transform, fills a rounded
 * square, fills a set of dashes and corner brackets over it, and then puts the transform back.
 * Both fills take their colour from inherited fields and switch to disabledIconColor when
 * mouseOver is false.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FilmIcon extends BaseIcon {

	/**
	 * Sets only size, so color keeps whatever value the inherited field holds, and the square's
	 * fill uses that value on hover.
	 */
	public FilmIcon(int size) {
		this.size = size;
	}

	public FilmIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean mouseOver) {
		// The transform saved here is popped at the end, so the caller's Graphics2D comes out of
		// this method with the transform it went in with.
		LinkedList<AffineTransform> graphicsStack = new LinkedList<AffineTransform>();
		graphicsStack.push(g2d.getTransform());
		
		//adjust the graphics size
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath root_path = new GeneralPath();
		
		
		GeneralPath path = new GeneralPath();
		// The square runs from 4 to 36 on both axes and has 3-unit curved corners.
		path.moveTo(7.0000005,4.0);
		path.curveTo(5.3500023,4.0,4.0000005,5.350002,4.0000005,7.0);
		path.lineTo(4.0000005,33.0);
		path.curveTo(4.0000005,34.649998,5.3500023,36.0,7.0000005,36.0);
		path.lineTo(33.0,36.0);
		path.curveTo(34.649998,36.0,36.0,34.649998,36.0,33.0);
		path.lineTo(36.0,7.0);
		path.curveTo(36.0,5.350002,34.649998,4.0,33.0,4.0);
		path.closePath();
		
		g2d.setPaint(mouseOver ? color : disabledIconColor);
		
		g2d.fill(path);
		

		// This path is filled after the square, so its pieces sit on top of it. It holds
		// 2-unit-wide dashes along each edge, in the bands 4 to 6 and 34 to 36, and an L-shaped
		// bracket at each of the four corners, each piece its own closed subpath.
		path = new GeneralPath();
		path.moveTo(33.0,36.0);
		path.lineTo(30.0,36.0);
		path.lineTo(30.0,34.0);
		path.lineTo(33.0,34.0);
		path.curveTo(33.55,34.0,34.0,33.55,34.0,33.0);
		path.lineTo(34.0,30.0);
		path.lineTo(36.0,30.0);
		path.lineTo(36.0,33.0);
		path.curveTo(36.0,34.65,34.65,36.0,33.0,36.0);
		path.closePath();
		path.moveTo(27.0,36.0);
		path.lineTo(21.0,36.0);
		path.lineTo(21.0,34.0);
		path.lineTo(27.0,34.0);
		path.closePath();
		path.moveTo(19.0,36.0);
		path.lineTo(13.0,36.0);                
		path.lineTo(13.0,34.0);
		path.lineTo(19.0,34.0);
		path.closePath();
		path.moveTo(10.0,36.0);
		path.lineTo(7.0,36.0);
		path.curveTo(5.35,36.0,4.0,34.65,4.0,33.0);
		path.lineTo(4.0,30.0);
		path.lineTo(6.0,30.0);
		path.lineTo(6.0,33.0);
		path.curveTo(6.0,33.55,6.45,34.0,7.0,34.0);
		path.lineTo(10.0,34.0);
		path.closePath();
		path.moveTo(36.0,27.0);
		path.lineTo(34.0,27.0);
		path.lineTo(34.0,21.0);
		path.lineTo(36.0,21.0);
		path.closePath();
		path.moveTo(6.0,27.0);
		path.lineTo(4.0,27.0);
		path.lineTo(4.0,21.0);
		path.lineTo(6.0,21.0);
		path.closePath();
		path.moveTo(36.0,19.0);
		path.lineTo(34.0,19.0);
		path.lineTo(34.0,13.0);
		path.lineTo(36.0,13.0);
		path.closePath();
		path.moveTo(6.0,19.0);
		path.lineTo(4.0,19.0);
		path.lineTo(4.0,13.0);
		path.lineTo(6.0,13.0);
		path.closePath();
		path.moveTo(36.0,10.0);
		path.lineTo(34.0,10.0);
		path.lineTo(34.0,7.0);
		path.curveTo(34.0,6.45,33.55,6.0,33.0,6.0);
		path.lineTo(30.0,6.0);
		path.lineTo(30.0,4.0);
		path.lineTo(33.0,4.0);
		path.curveTo(34.65,4.0,36.0,5.35,36.0,7.0);
		path.closePath();
		path.moveTo(6.0,10.0);
		path.lineTo(4.0,10.0);
		path.lineTo(4.0,7.0);
		path.curveTo(4.0,5.35,5.35,4.0,7.0,4.0);
		path.lineTo(10.0,4.0);
		path.lineTo(10.0,6.0);
		path.lineTo(7.0,6.0);
		path.curveTo(6.45,6.0,6.0,6.45,6.0,7.0);
		path.closePath();
		path.moveTo(27.0,6.0);
		path.lineTo(21.0,6.0);
		path.lineTo(21.0,4.0);
		path.lineTo(27.0,4.0);
		path.closePath();
		path.moveTo(19.0,6.0);
		path.lineTo(13.0,6.0);
		path.lineTo(13.0,4.0);
		path.lineTo(19.0,4.0);
		path.closePath();
		
		g2d.setPaint(mouseOver ? baseIconColor : disabledIconColor);
		
		g2d.fill(path);
		
		g2d.setTransform(graphicsStack.pop());
	}

}
