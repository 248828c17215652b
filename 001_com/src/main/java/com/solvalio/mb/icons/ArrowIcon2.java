/*
 * Draws a filled arrow between two short bars by scaling a fixed path by 25.6 and turning it with
 * affine transforms. The direction given at construction sets both the painted orientation and the
 * cache key text. paintGlyph saves the caller's transform before its changes and restores it at
 * the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArrowIcon2 extends BaseIcon {
	public static final int RIGHT = 0;
	public static final int LEFT = 1;
	public static final int DOWN = 2;
	public static final int UP = 3;
	
	private int direction = RIGHT;

	public ArrowIcon2(int iSize, int iDirection) {
		size = iSize;
		direction = iDirection;
	}

	
	@Override
	public String getCacheKey() {
		// Each "SVG" in the inherited key becomes a direction word, e.g. LEFT gives "LeftSVG"; a
		// base key without "SVG" comes back unchanged.
		return super.getCacheKey().replace("SVG", direction == RIGHT ? "RightSVG" : direction == LEFT ? "LeftSVG" : direction == DOWN ? "DownSVG" : "UpSVG");
	}
	
	@Override
	public void paintGlyph(Graphics2D iG2D, boolean iRollover) {
		LinkedList<AffineTransform> ll = new LinkedList<>();
		ll.push(iG2D.getTransform());
		iG2D.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		// swap axes for vertical directions
		if (direction == UP || direction == DOWN) {
			// Swapping x and y turns the right-pointing path downward; the later mirror acts on
			// the path first, so for UP the tip (37,20) goes to (3,20), then (20,3).
			iG2D.transform(new AffineTransform(0f, 1f, 1f, 0f, 0.0f, 0.0f));
		}
		
		// mirror horizontally
		if (direction == LEFT || direction == UP) {
			// x becomes 40 - x, keeping the glyph inside 0..40: the tip at x=37 lands at x=3.
			iG2D.transform(new AffineTransform(-1f, 0f, 0f, 1f, 40.0f, 0.0f));
		}

		GeneralPath path = new GeneralPath();
		path.moveTo(29.41, 28.535);
		path.lineTo(28.0, 27.125);
		path.lineTo(34.12, 20.995);
		path.lineTo(3.0, 20.995);
		path.lineTo(3.0, 18.995);
		path.lineTo(34.12, 18.995);
		path.lineTo(28.0, 12.875);
		path.lineTo(29.41, 11.465);
		path.lineTo(36.32, 18.375);
		path.curveTo(36.76, 18.815, 37.0, 19.385, 37.0, 20.005);
		path.curveTo(37.0, 20.625, 36.76, 21.205, 36.32, 21.635);
		path.closePath();

		iG2D.setPaint(iRollover ? color : disabledIconColor);
		iG2D.fill(path);

		path = new GeneralPath();
		path.moveTo(21.0, 5.5);
		path.lineTo(21.0, 17.0);
		path.lineTo(19.0, 17.0);
		path.lineTo(19.0, 5.5);
		path.closePath();
		path.moveTo(21.0, 23.0);
		path.lineTo(21.0, 34.5);
		path.lineTo(19.0, 34.5);
		path.lineTo(19.0, 23.0);
		path.closePath();

		// The bars sit on x=19..21 above and below the shaft.
		iG2D.setPaint(iRollover ? baseIconColor : disabledIconColor);
		iG2D.fill(path);

		iG2D.setTransform(ll.pop());
	}
}
