/*
 * Paints a table glyph in a 10,000-unit design space scaled by 0.1. One path draws a frame with
 * twenty cells cut out as holes. When the header flag is set, a second path refills the first
 * row's cells in its own paint. The constructor fixes the size and the flag, getCacheKey folds the
 * flag into the key, and paintGlyph restores the caller's transform last.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class TableIcon2 extends BaseIcon {
	/**
	 * Read by getCacheKey and paintGlyph; the constructor always overwrites this default.
	 */
	boolean header = false;

	public TableIcon2(int iconSize, boolean header) {
		size = iconSize;
		this.header = header;
	}

	@Override
	public String getCacheKey() {
		// Headerless icons keep the base key as is and header icons append "Header", so the two
		// variants get different keys.
		return super.getCacheKey() + (header ? "Header" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override 
	protected void paintGlyph(Graphics2D g2d, boolean selected) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		
		// original design was 10,000 pixels square
		AffineTransform oig = new AffineTransform(10f/100, 0, 0, 10f/100, 0, 0);
		g2d.transform(oig);
		
		// Frame traced bottom-right, bottom-left, top-left, top-right, which is clockwise on
		// screen. Its top corners are rounded to radius 640, and the curveTo calls on the straight
		// sides have their control points on the line, so they draw straight edges.
		GeneralPath path = new GeneralPath();
		path.moveTo(9280, 9280);
		path.curveTo(6507, 9280, 3733, 9280, 960, 9280);
		path.curveTo(960, 6724, 960, 4391, 960, 1920);
		path.curveTo(960, 1567, 1247, 1280, 1600, 1280);
		path.lineTo(8640, 1280);
		path.curveTo(8993, 1280, 9280, 1567, 9280, 1920);
		path.curveTo(9280, 4391, 9280, 6724, 9280, 9280);
		path.closePath();

		// first row
		path.moveTo(1280, 2880);
		// Each cell runs left side down, along the bottom, then right side up, the reverse of the
		// frame, so under GeneralPath's default non-zero rule the cells become holes. Cells are
		// 1280 square on a 1600 pitch: columns start at 1280, 2880, 4480, 6080 and 7680, and rows
		// at 2880, 4480, 6080 and 7680. That leaves a 320 margin on the left, right and bottom and
		// a solid band from y 1280 to 2880.
		path.lineTo(1280, 4160);
		path.lineTo(2560, 4160);
		path.lineTo(2560, 2880);
		path.closePath();
		
		path.moveTo(2880, 2880);
		path.lineTo(2880, 4160);
		path.lineTo(4160, 4160);
		path.lineTo(4160, 2880);
		path.closePath();
		
		path.moveTo(4480, 2880);
		path.lineTo(4480, 4160);
		path.lineTo(5760, 4160);
		path.lineTo(5760, 2880);
		path.closePath();
		
		path.moveTo(6080, 2880);
		path.lineTo(6080, 4160);
		path.lineTo(7360, 4160);
		path.lineTo(7360, 2880);
		path.closePath();
		
		path.moveTo(7680, 2880);
		path.lineTo(7680, 4160);
		path.lineTo(8960, 4160);
		path.lineTo(8960, 2880);
		path.closePath();

		// second row
		path.moveTo(1280, 4480);
		path.lineTo(1280, 5760);
		path.lineTo(2560, 5760);
		path.lineTo(2560, 4480);
		path.closePath();
		
		path.moveTo(2880, 4480);
		path.lineTo(2880, 5760);
		path.lineTo(4160, 5760);
		path.lineTo(4160, 4480);
		path.closePath();
		
		path.moveTo(4480, 4480);
		path.lineTo(4480, 5760);
		path.lineTo(5760, 5760);
		path.lineTo(5760, 4480);
		path.closePath();
		
		path.moveTo(6080, 4480);
		path.lineTo(6080, 5760);
		path.lineTo(7360, 5760);
		path.lineTo(7360, 4480);
		path.closePath();
		
		path.moveTo(7680, 4480);
		path.lineTo(7680, 5760);
		path.lineTo(8960, 5760);
		path.lineTo(8960, 4480);
		path.closePath();		
		
		// third row
		path.moveTo(1280, 6080);
		path.lineTo(1280, 7360);
		path.lineTo(2560, 7360);
		path.lineTo(2560, 6080);
		path.closePath();
		
		path.moveTo(2880, 6080);
		path.lineTo(2880, 7360);
		path.lineTo(4160, 7360);
		path.lineTo(4160, 6080);
		path.closePath();
		
		path.moveTo(4480, 6080);
		path.lineTo(4480, 7360);
		path.lineTo(5760, 7360);
		path.lineTo(5760, 6080);
		path.closePath();
		
		path.moveTo(6080, 6080);
		path.lineTo(6080, 7360);
		path.lineTo(7360, 7360);
		path.lineTo(7360, 6080);
		path.closePath();
		
		path.moveTo(7680, 6080);
		path.lineTo(7680, 7360);
		path.lineTo(8960, 7360);
		path.lineTo(8960, 6080);
		path.closePath();

		// fourth row
		path.moveTo(1280, 7680);
		path.lineTo(1280, 8960);
		path.lineTo(2560, 8960);
		path.lineTo(2560, 7680);
		path.closePath();
		
		path.moveTo(2880, 7680);
		path.lineTo(2880, 8960);
		path.lineTo(4160, 8960);
		path.lineTo(4160, 7680);
		path.closePath();
		
		path.moveTo(4480, 7680);
		path.lineTo(4480, 8960);
		path.lineTo(5760, 8960);
		path.lineTo(5760, 7680);
		path.closePath();
		
		path.moveTo(6080, 7680);
		path.lineTo(6080, 8960);
		path.lineTo(7360, 8960);
		path.lineTo(7360, 7680);
		path.closePath();
		
		path.moveTo(7680, 7680);
		path.lineTo(7680, 8960);
		path.lineTo(8960, 8960);
		path.lineTo(8960, 7680);
		path.closePath();		
		
		g2d.setPaint(baseIconColor);
		g2d.fill(path);
		
		// These subpaths repeat the first-row cells but run top, right, down, left; as a path of
		// their own they fill normally and cover those holes, and drawing them after the frame
		// keeps them on top.
		if (header) {
			GeneralPath headerPath = new GeneralPath();
			headerPath.moveTo(1280, 2880);
			headerPath.lineTo(2560, 2880);
			headerPath.lineTo(2560, 4160);
			headerPath.lineTo(1280, 4160);
			headerPath.closePath();
			
			headerPath.moveTo(2880, 2880);
			headerPath.lineTo(4160, 2880);
			headerPath.lineTo(4160, 4160);
			headerPath.lineTo(2880, 4160);
			headerPath.closePath();
			
			headerPath.moveTo(4480, 2880);
			headerPath.lineTo(5760, 2880);
			headerPath.lineTo(5760, 4160);
			headerPath.lineTo(4480, 4160);
			headerPath.closePath();
			
			headerPath.moveTo(6080, 2880);
			headerPath.lineTo(7360, 2880);
			headerPath.lineTo(7360, 4160);
			headerPath.lineTo(6080, 4160);
			headerPath.closePath();
			
			headerPath.moveTo(7680, 2880);
			headerPath.lineTo(8960, 2880);
			headerPath.lineTo(8960, 4160);
			headerPath.lineTo(7680, 4160);
			headerPath.closePath();
			
			// Monochrome icons reuse the inherited color field for the header; otherwise a fixed
			// RGB colour is created on each paint.
			g2d.setPaint(isMonochrome() ? color : new Color(0xed9a56));
			g2d.fill(headerPath);
		}
		
		// Restores the transform saved before the 0.1 scale.
		g2d.setTransform(stack.pop());
	}
}
