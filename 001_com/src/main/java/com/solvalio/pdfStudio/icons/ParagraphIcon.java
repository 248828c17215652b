/*
 * Paints a pilcrow-shaped glyph as a single filled outline in a 10,000-unit design space scaled by
 * 0.1, then restores the caller's transform; the constructor only sets the inherited size.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ParagraphIcon extends BaseIcon {

	public ParagraphIcon(int iconSize) {
		size = iconSize;
	}

	@Override 
	protected void paintGlyph(Graphics2D g2d, boolean selected) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		
		// original design was 10,000 pixels square
		AffineTransform oig = new AffineTransform(10f/100, 0, 0, 10f/100, 0, 0);
		g2d.transform(oig);
		
		// One closed subpath: a top bar from x 3840 to 8960 with right corners rounded to radius
		// 320, two 1280-wide stems down to y 8960, and a bowl of radius 2240 around (3520, 3520).
		// The outline walks around the gap between x 5120 and 6400 below the bar, so that gap
		// stays open.
		GeneralPath path = new GeneralPath();
		path.moveTo(3840, 1280);
		path.lineTo(8640, 1280);
		path.curveTo(8816, 1280, 8960, 1424, 8960, 1600);
		path.lineTo(8960, 2240);
		path.curveTo(8960, 2416, 8816, 2560, 8640, 2560);
		path.lineTo(7680, 2560);
		path.lineTo(7680, 8640);
		path.curveTo(7680, 8816, 7536, 8960, 7360, 8960);
		path.lineTo(6720, 8960);
		path.curveTo(6544, 8960, 6400, 8816, 6400, 8640);
		path.lineTo(6400, 2560);
		path.lineTo(5120, 2560);
		path.lineTo(5120, 8640);
		path.curveTo(5120, 8816, 4976, 8960, 4800, 8960);
		path.lineTo(4160, 8960);
		path.curveTo(3984, 8960, 3840, 8816, 3840, 8640);
		path.lineTo(3840, 6720);
		path.lineTo(3840, 6400);
		path.lineTo(3840, 5760);
		path.lineTo(3520, 5760);
		path.curveTo(2283, 5760, 1280, 4757, 1280, 3520);
		path.curveTo(1280, 2283, 2283, 1280, 3520, 1280);
		path.lineTo(3840, 1280);
		path.closePath();
		
		g2d.setPaint(color);
		g2d.fill(path);
		
		g2d.setTransform(stack.pop());
	}
}
