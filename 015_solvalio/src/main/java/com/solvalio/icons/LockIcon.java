/*
 * Draws a padlock made of a gray shackle and a body in a fixed color with a keyhole cut out. Both
 * parts switch to the disabled gray when the component is disabled. The icon's color field is
 * never read here, so the constructor takes only a size.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LockIcon extends VectorIcon {

	public LockIcon(int size) {
		this.size = size;
	}

	@Override
	protected void drawIcon(Graphics2D g2, boolean parentEnabled) {

		LinkedList<AffineTransform> transformStack = new LinkedList<>();
		transformStack.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		transformStack.push(g2.getTransform());
		// Shrinks the drawing about its center: each point p maps to 0.875p + 640. So 5120 stays
		// at 5120, and the 640–9600 extent becomes 1200–9040, leaving a margin.
		g2.transform(new AffineTransform(0.875f, 0, 0, 0.875f, 640, 640));

		GeneralPath shackle = new GeneralPath();
		shackle.moveTo(5120, 652);
		shackle.curveTo(6887, 652, 8320, 2085, 8320, 3852);
		shackle.lineTo(8320, 4800);
		shackle.lineTo(7040, 4800);
		shackle.lineTo(7040, 3852);
		shackle.curveTo(7040, 2792, 6180, 1932, 5120, 1932);
		shackle.curveTo(4060, 1932, 3200, 2792, 3200, 3852);
		shackle.lineTo(3200, 4800);
		shackle.lineTo(1920, 4800);
		shackle.lineTo(1920, 3852);
		shackle.curveTo(1920, 2085, 3353, 652, 5120, 652);
		shackle.closePath();
		g2.setPaint(parentEnabled ? activeColor : disabledColor);
		g2.fill(shackle);

		GeneralPath body = new GeneralPath();
		body.moveTo(1920, 5120);
		body.lineTo(8320, 5120);
		body.curveTo(8673, 5120, 8960, 5407, 8960, 5760);
		body.lineTo(8960, 8960);
		body.curveTo(8960, 9313, 8673, 9600, 8320, 9600);
		body.lineTo(1920, 9600);
		body.curveTo(1567, 9600, 1280, 9313, 1280, 8960);
		body.lineTo(1280, 5760);
		body.curveTo(1280, 5407, 1567, 5120, 1920, 5120);
		body.closePath();
		// The keyhole subpath runs opposite to the body outline, so the non-zero winding rule
		// leaves it unfilled.
		body.moveTo(5120, 6080);
		body.curveTo(4767, 6080, 4480, 6367, 4480, 6720);
		body.curveTo(4480, 6921, 4572, 7100, 4717, 7217);
		body.lineTo(4480, 8640);
		body.lineTo(5760, 8640);
		body.lineTo(5523, 7217);
		body.curveTo(5668, 7100, 5760, 6921, 5760, 6720);
		body.curveTo(5760, 6367, 5473, 6080, 5120, 6080);
		body.closePath();
		g2.setPaint(parentEnabled ? new Color(0xEDC87E) : disabledColor);
		g2.fill(body);

		// Two pops match the two pushes; the second one restores the transform the graphics had on
		// entry.
		g2.setTransform(transformStack.pop());
		g2.setTransform(transformStack.pop());

	}
}
