/*
 * Paints a fixed glyph for a ProgressBuffer subclass: paintGlyph saves the caller's transform,
 * scales it down by ten, fills one closed path white and outlines it black, then restores the
 * transform. getChunkSize gives the superclass the constant 10240. The enabled flag is not read,
 * so both states look the same.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FilterIcon3 extends ProgressBuffer {

	public FilterIcon3(int l) {
		super();
		size = l;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> astack = new LinkedList<AffineTransform>();
		astack.push(g.getTransform());
		// A scale of 0.1 is applied on top of the existing transform, so the path point (7727,
		// 5807) lands at (772.7, 580.7) in the caller's space.
		g.transform(new AffineTransform(0.1F, 0, 0, 0.1F, 0, 0));

		GeneralPath svg = new GeneralPath();
		svg.moveTo(7727, 5807);
		svg.lineTo(6080, 4160);
		svg.lineTo(6080, 9280);
		svg.curveTo(6080, 9456, 5936, 9600, 5760, 9600);
		svg.lineTo(4480, 9600);
		svg.curveTo(4304, 9600, 4160, 9456, 4160, 9280);
		svg.lineTo(4160, 4160);
		svg.lineTo(2513, 5807);
		svg.curveTo(2466, 5854, 2400, 5867, 2339, 5842);
		svg.curveTo(2278, 5816, 2240, 5760, 2240, 5694);
		svg.lineTo(2240, 3630);
		svg.curveTo(2240, 3454, 2303, 3302, 2427, 3177);
		svg.lineTo(4894, 711);
		svg.curveTo(5018, 587, 5222, 587, 5346, 711);
		svg.lineTo(7813, 3177);
		svg.curveTo(7937, 3302, 8000, 3454, 8000, 3630);
		svg.lineTo(8000, 5694);
		svg.curveTo(8000, 5760, 7962, 5816, 7901, 5842);
		svg.curveTo(7840, 5867, 7774, 5854, 7727, 5807);
		svg.closePath();

		g.setPaint(Color.WHITE);
		g.fill(svg);
		g.setPaint(Color.BLACK);
		g.draw(svg);

		// Restoring the saved transform keeps the 0.1 scale out of whatever the caller paints
		// next.
		g.setTransform(astack.pop());
	}

	@Override
	protected int getChunkSize() {
		return 10240;
	}
}
