/*
 * Draws an arrow pointing left inside a ring. Both shapes use the icon's color, or the shared
 * disabled gray when the painted component is disabled. VectorIcon calls drawIcon with the
 * graphics already scaled so that 1024 units span the icon. The extra 0.1 scale here lets the
 * paths use a 10240-unit grid centered on 5120.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CircledArrowIcon extends VectorIcon {

	/**
	 * Not read by this class; darkColor has the same value VectorIcon assigns when color is null.
	 */
	public static final Color lightColor = new Color(0xa6, 0xc1, 0xdc);
	public static final Color darkColor = new Color(0x4D82B8);

	public CircledArrowIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	@Override
	protected void drawIcon(Graphics2D g2, boolean parentEnabled) {

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		// Saves the incoming transform so the 0.1 scale can be undone before control returns to
		// VectorIcon.
		transformStack.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath lineArrow = new GeneralPath();
		lineArrow.moveTo(4348, 7493);
		lineArrow.lineTo(2201, 5346);
		lineArrow.curveTo(2077, 5222, 2077, 5018, 2201, 4894);
		lineArrow.lineTo(4348, 2747);
		lineArrow.curveTo(4472, 2623, 4624, 2560, 4800, 2560);
		lineArrow.lineTo(5959, 2560);
		lineArrow.curveTo(6025, 2560, 6081, 2598, 6107, 2659);
		lineArrow.curveTo(6132, 2720, 6119, 2786, 6072, 2833);
		lineArrow.lineTo(4425, 4480);
		lineArrow.lineTo(7680, 4480);
		lineArrow.curveTo(7856, 4480, 8000, 4624, 8000, 4800);
		lineArrow.lineTo(8000, 5440);
		lineArrow.curveTo(8000, 5616, 7856, 5760, 7680, 5760);
		lineArrow.lineTo(4425, 5760);
		lineArrow.lineTo(6072, 7407);
		lineArrow.curveTo(6119, 7454, 6132, 7520, 6107, 7581);
		lineArrow.curveTo(6081, 7642, 6025, 7680, 5959, 7680);
		lineArrow.lineTo(4800, 7680);
		lineArrow.curveTo(4624, 7680, 4472, 7617, 4348, 7493);
		lineArrow.closePath();
		g2.setPaint(parentEnabled ? color : disabledColor);
		g2.fill(lineArrow);

		// The outer circle (radius 4480) runs clockwise on screen and the inner one (radius 3840)
		// runs counter-clockwise. Under the path's default non-zero winding rule the inner area
		// cancels, leaving a ring 640 units thick. The paint already set for the arrow is reused
		// here.
		GeneralPath circleArrow = new GeneralPath();
		circleArrow.moveTo(5120, 640);
		circleArrow.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		circleArrow.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		circleArrow.curveTo(2646, 9600, 640, 7594, 640, 5120);
		circleArrow.curveTo(640, 2646, 2646, 640, 5120, 640);
		circleArrow.closePath();
		circleArrow.moveTo(8960, 5120);
		circleArrow.curveTo(8960, 2999, 7241, 1280, 5120, 1280);
		circleArrow.curveTo(2999, 1280, 1280, 2999, 1280, 5120);
		circleArrow.curveTo(1280, 7241, 2999, 8960, 5120, 8960);
		circleArrow.curveTo(7241, 8960, 8960, 7241, 8960, 5120);
		circleArrow.closePath();
		g2.fill(circleArrow);

		g2.setTransform(transformStack.pop());

	}
}
