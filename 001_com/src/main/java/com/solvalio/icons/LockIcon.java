/*
 * Paints a padlock above a horizontal bar with arrow cut-outs, both laid out in a 1024-unit space.
 * paintGlyph draws the bar in baseIconColor under one pair of transforms. It then restores the
 * saved transform, pushes it again and draws either a closed or an open padlock in color under a
 * second pair. The locked flag chooses the padlock shape and is also folded into the cache key.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LockIcon extends BaseIcon {
	/**
	 * Chooses between the closed and open padlock paths and sets the suffix of the cache key.
	 */
	boolean locked = true;

	public LockIcon(int size, boolean locked){
		this.size = size;
		this.locked = locked;
	}

	@Override
	public String getCacheKey() {
		// Appends the lock state so that locked and unlocked icons whose base keys match still
		// differ: a key K becomes K-locked or K-unlocked.
		return super.getCacheKey() + (locked ? "-locked" : "-unlocked");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		//*** Scale transform
		stack.push(g2d.getTransform());

		// The bar coordinates are ten times finer than the output space, so 10240 design units map
		// onto 1024.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// Because it is concatenated after the 0.1 scale, this 3200 shift applies before scaling.
		// The bar's y range 3840..6400 becomes 7040..9600 and then 704..960, which puts the bar
		// along the bottom of the icon.
		g2d.transform(new AffineTransform(1, 0, 0, 1, 0, 3200));
		
		//*** Bar with arrows
		GeneralPath path = new GeneralPath();
		path.moveTo(640,6080);
		path.lineTo(640,4160);
		path.curveTo(640,3984, 784, 3840, 960, 3840);
		path.lineTo(9280, 3840);
		path.curveTo(9456, 3840, 9600, 3984, 9600, 4160);
		path.lineTo(9600, 6080);
		path.curveTo(9600, 6256, 9456, 6400, 9280, 6400);
		path.lineTo(960, 6400);
		path.curveTo(784, 6400, 640, 6256, 640, 6080);
		path.closePath();
		// This subpath and the next two wind opposite to the bar outline, so under the default
		// non-zero rule they are cut out of the bar. The result is two arrowheads, one pointing to
		// x 9240 and one to x 1012, with a 2880..7360 slot between them.
		path.moveTo(8067, 5773);
		path.curveTo(8067, 5835, 8100, 5888, 8155, 5916);
		path.curveTo(8211, 5944 ,8273, 5938, 8323, 5901);
		path.lineTo(9176,5261);
		path.curveTo(9218, 5230, 9240, 5185, 9240, 5133);
		path.curveTo(9240, 5081, 9218, 5036, 9176, 5005);
		path.lineTo(8323, 4365);
		path.curveTo(8273, 4328 ,8211, 4322, 8155, 4350);
		path.curveTo(8100, 4378, 8067, 4431, 8067, 4493);
		path.closePath();
		path.moveTo(2185,5768);
		path.lineTo(2185,4487);
		path.curveTo(2185, 4425, 2152, 4372, 2097, 4344);
		path.curveTo(2041, 4317, 1979, 4322, 1929, 4359);
		path.lineTo(1076, 5000);
		path.curveTo(1034, 5031, 1012, 5075, 1012, 5128);
		path.curveTo(1012, 5180, 1034, 5224, 1076, 5255);
		path.lineTo(1929, 5896);
		path.curveTo(1979, 5933, 2041, 5938, 2097, 5911);
		path.curveTo(2152, 5883, 2185, 5830, 2185, 5768);
		path.closePath();
		path.moveTo(2880,5760);
		path.lineTo(7360,5760);
		path.lineTo(7360,4480);
		path.lineTo(2880,4480);
		path.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor); //base color
		g2d.fill(path);
		
		// Restoring and then re-pushing the saved transform drops the bar's scale and shift while
		// keeping a copy for the final restore.
		g2d.setTransform(stack.pop());
		stack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		// Combined with the 25.6 scale, a padlock point p lands at 25.6 × (1.7p − (32.3, 38)). The
		// closed lock's 23..38 box therefore maps to about x 174..827 and y 28..681, which ends
		// above the bar's top edge at 704.
		g2d.transform(new AffineTransform(1.7F, 0.0, 0.0, 1.7F, -32.3, -38.0));

		//*** Lock
		if (locked) {
			GeneralPath lockPath = new GeneralPath();
			// This is the body outline. An oppositely wound 25..36 by 31..36 rectangle and the
			// shackle's inner arch follow it, and both become holes, leaving a 2-unit-thick body
			// and shackle.
			lockPath.moveTo(25, 38);
			lockPath.curveTo(23.9, 38, 23, 37.1, 23, 36);
			lockPath.lineTo(23, 31);
			lockPath.curveTo(23, 29.9, 23.9, 29, 25, 29);
			lockPath.lineTo(26.34, 29);
			lockPath.lineTo(26.34, 27.16);
			lockPath.curveTo(26.34, 24.869999, 28.210001, 23, 30.5, 23);
			lockPath.curveTo(32.79, 23, 34.66, 24.87, 34.66, 27.16);
			lockPath.lineTo(34.66, 29);
			lockPath.lineTo(36, 29);
			lockPath.curveTo(37.1, 29, 38, 29.9, 38, 31);
			lockPath.lineTo(38, 36);
			lockPath.curveTo(38, 37.1, 37.1, 38, 36, 38);
			lockPath.closePath();
			lockPath.moveTo(25, 31);
			lockPath.lineTo(25, 36);
			lockPath.lineTo(36, 36);
			lockPath.lineTo(36, 31);
			lockPath.closePath();
			lockPath.moveTo(28.34, 29);
			lockPath.lineTo(32.66, 29);
			lockPath.lineTo(32.66, 27.16);
			lockPath.curveTo(32.66, 25.97, 31.69, 25, 30.5, 25);
			lockPath.curveTo(29.31, 25, 28.34, 25.97, 28.34, 27.16);
			lockPath.closePath();
			
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(lockPath);
		} else {
			GeneralPath lockPath = new GeneralPath();
			// For the open variant the body sits at 20..35. Its shackle is a separate U wound the
			// same way, so it is filled rather than cut out. The shackle's legs span 29.66..37.98,
			// so its right leg lies past the body's right edge at 35.
			lockPath.moveTo(22, 38);
			lockPath.curveTo(20.9, 38, 20, 37.1, 20, 36);
			lockPath.lineTo(20,31);
			lockPath.curveTo(20, 29.9, 20.9, 29, 22, 29);
			lockPath.lineTo(33, 29);
			lockPath.curveTo(34.1, 29, 35, 29.9, 35, 31);
			lockPath.lineTo(35,36);
			lockPath.curveTo(35, 37.1, 34.1, 38, 33, 38);
			lockPath.closePath();
			lockPath.moveTo(22,31);
			lockPath.lineTo(22,36);
			lockPath.lineTo(33,36);
			lockPath.lineTo(33,31);
			lockPath.closePath();
			lockPath.moveTo(29.66, 29);
			lockPath.lineTo(29.66, 27.16);
			lockPath.curveTo(29.66, 24.87, 31.53, 23, 33.82, 23);
			lockPath.curveTo(36.01, 23, 37.98, 24.87, 37.98, 27.16);
			lockPath.lineTo(37.98, 29);
			lockPath.lineTo(35.98, 29);
			lockPath.lineTo(35.98, 27.16);
			lockPath.curveTo(35.98,25.97, 35.01, 25, 33.82, 25);
			lockPath.curveTo(32.63, 25, 31.66, 25.97, 31.66, 27.16);
			lockPath.lineTo(31.66, 29);
			lockPath.closePath();
			
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(lockPath);
		}
		
		g2d.setTransform(stack.pop());
	}
}
