/*
 * Paints an exclamation mark inside a circular ring, laid out in large grid units scaled by 0.1.
 * paintGlyph saves the caller's transform and fills the mark. It then fills the ring, still using
 * the paint chosen for the mark, and restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FilterIcon extends BaseIcon {

	public FilterIcon(int ssize) {
		size = ssize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g2d.getTransform());
		// Scales grid units by 0.1, so the ring centre (5120, 5120) lands at (512, 512).
		g2d.transform(new AffineTransform(0.1f,0.0f,0.0f,0.1f,0.0f,0.0f));

		GeneralPath p = new GeneralPath();
		// Draw the exclamation mark
		p.moveTo(4700.0,6720.0);
		p.lineTo(5553.0,6720.0);
		p.curveTo(5671.0,6720.0,5766.0,6816.0,5766.0,6934.0);
		p.lineTo(5766.0,7787.0);
		p.curveTo(5766.0,7904.0,5671.0,8000.0,5553.0,8000.0);
		p.lineTo(4700.0,8000.0);
		p.curveTo(4583.0,8000.0,4487.0,7904.0,4487.0,7787.0);
		p.lineTo(4487.0,6934.0);
		p.curveTo(4487.0,6816.0,4583.0,6720.0,4700.0,6720.0);
		p.closePath();

		// This is the mark's upper stroke, from y 2240 down to 6100. It narrows from 1600 units
		// wide (4320 to 5920) to 532 at its foot, above the dot at y 6720 to 8000.
		p.moveTo(4480.0,2240.0);
		p.lineTo(5760.0,2240.0);
		p.curveTo(5848.0,2240.0,5920.0,2312.0,5920.0,2400.0);
		p.lineTo(5920.0,3459.0);
		p.curveTo(5920.0,3732.0,5900.0,3964.0,5852.0,4232.0);
		p.lineTo(5543.0,5968.0);
		p.curveTo(5530.0,6045.0,5464.0,6100.0,5386.0,6100.0);
		p.lineTo(4854.0,6100.0);
		p.curveTo(4776.0,6100.0,4710.0,6045.0,4697.0,5968.0);
		p.lineTo(4388.0,4232.0);
		p.curveTo(4340.0,3964.0,4320.0,3732.0,4320.0,3459.0);
		p.lineTo(4320.0,2400.0);
		p.curveTo(4320.0,2312.0,4392.0,2240.0,4480.0,2240.0);
		p.closePath();
		
		// Enabled and not monochrome gives the fixed 0xD86344 colour; enabled and monochrome gives
		// the inherited accent colour; disabled gives the disabled colour.
		g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0xD86344)) : disabledIconColor);
		g2d.fill(p);

		p = new GeneralPath();
		// Draw the big circle
		p.moveTo(5120.0,640.0);
		p.curveTo(7594.0,640.0,9600.0,2646.0,9600.0,5120.0);
		p.curveTo(9600.0,7594.0,7594.0,9600.0,5120.0,9600.0);
		p.curveTo(2646.0,9600.0,640.0,7594.0,640.0,5120.0);
		p.curveTo(640.0,2646.0,2646.0,640.0,5120.0,640.0);
		p.closePath();

		// Remove the inner circle
		p.moveTo(5120.0,1280.0);
		// The outer circle runs clockwise and this one counter-clockwise. Under the non-zero rule
		// the radius-3840 disc is removed, leaving a ring 640 units thick inside the 4480 radius.
		p.curveTo(2999.0,1280.0,1280.0,2999.0,1280.0,5120.0);
		p.curveTo(1280.0,7241.0,2999.0,8960.0,5120.0,8960.0);
		p.curveTo(7241.0,8960.0,8960.0,7241.0,8960.0,5120.0);
		p.curveTo(8960.0,2999.0,7241.0,1280.0,5120.0,1280.0);
		p.closePath();

		g2d.fill(p);
		g2d.setTransform(stack.pop());
	}
}
