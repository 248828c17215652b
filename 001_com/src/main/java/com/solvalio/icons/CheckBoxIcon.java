/*
 * Paints a square checkbox glyph on a 40-unit grid, scaled by 25.6 so that the grid spans 1024
 * units. paintGlyph first fills a rounded frame in baseIconColor, then fills the interior in
 * color, and when crossed is set it strokes a red diagonal over both. The hollow flag adds
 * subpaths to both paths, putting an inner ring inside the frame and cutting a hole in the
 * interior fill. The transform is saved before scaling and restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CheckBoxIcon extends BaseIcon {

	/**
	 * When true, a line from corner 3,3 to 37,37 is drawn over the box, in red whether or not the
	 * icon is enabled.
	 */
	private boolean crossed = false;
	/**
	 * When true, each path gets extra subpaths: an inner ring in the frame colour and a hole in
	 * the interior fill.
	 */
	private boolean hollow = false;

	public CheckBoxIcon(int size, Color color, boolean crossed, boolean hollow){
		this.size = size;
		this.color = color;
		this.crossed = crossed;
		this.hollow = hollow;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		//*** Scale transform
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		//*** Box
		GeneralPath boxPath = new GeneralPath();
		// The second subpath runs the opposite way round from the first, so under the path's
		// default non-zero winding rule its area cancels out. Only the 2-unit band between the
		// 3..37 and 5..35 squares is filled.
		boxPath.moveTo(34, 3);
		boxPath.lineTo(6, 3);
		boxPath.curveTo(4.35, 3, 3, 4.35, 3, 6);
		boxPath.lineTo(3, 34);
		boxPath.curveTo(3, 35.65, 4.35, 37, 6, 37);
		boxPath.lineTo(34, 37);
		boxPath.curveTo(35.65, 37, 37, 35.65, 37, 34);
		boxPath.lineTo(37, 6);
		boxPath.curveTo(37, 4.35, 35.65, 3, 34, 3);
		boxPath.closePath();
		boxPath.moveTo(35, 34);
		boxPath.curveTo(35, 34.55, 34.55, 35, 34, 35);
		boxPath.lineTo(6, 35);
		boxPath.curveTo(5.45, 35, 5, 34.55, 5, 34);
		boxPath.lineTo(5, 6);
		boxPath.curveTo(5, 5.45, 5.45, 5, 6, 5);
		boxPath.lineTo(34, 5);
		boxPath.curveTo(34.55, 5, 35, 5.45, 35, 6);
		boxPath.lineTo(35, 34);
		boxPath.closePath();
		if (hollow) {
			// The same pairing again: the 9..31 rounded square minus the oppositely wound 11..29
			// square leaves a second 2-unit ring.
			boxPath.moveTo(29.5,9);
			boxPath.lineTo(10.5,9);
			boxPath.curveTo(9.67, 9, 9, 9.67, 9, 10.5);
			boxPath.lineTo(9, 29.5);
			boxPath.curveTo(9, 30.33, 9.67, 31, 10.5, 31);
			boxPath.lineTo(29.5, 31);
			boxPath.curveTo(30.33, 31, 31, 30.33, 31, 29.5);
			boxPath.lineTo(31, 10.5);
			boxPath.curveTo(31, 9.67, 30.33, 9, 29.5, 9);
			boxPath.closePath();
			boxPath.moveTo(29, 29);
			boxPath.lineTo(11, 29);
			boxPath.lineTo(11, 11);
			boxPath.lineTo(29, 11);
			boxPath.closePath();
		}
		
		
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor); //base color
		g2d.fill(boxPath);

		//*** Inner fill
		GeneralPath outlinePath = new GeneralPath();
		outlinePath.moveTo(34, 5);
		outlinePath.lineTo(6, 5);
		outlinePath.curveTo(5.45, 5, 5, 5.45, 5, 6);
		outlinePath.lineTo(5, 34);
		outlinePath.curveTo(5, 34.55, 5.45, 35, 6, 35);
		outlinePath.lineTo(34, 35);
		outlinePath.curveTo(34.55, 35, 35, 34.55, 35, 34);
		outlinePath.lineTo(35, 6);
		outlinePath.curveTo(35 ,5.45, 34.55, 5, 34, 5);
		outlinePath.closePath();
		if (hollow) {
			// This subpath is wound against the outer one, so it cuts an 8..32 hole from the fill.
			// Colour then covers only the 3-unit band from 5 to 8, and the inner ring sits in the
			// hole with a 1-unit gap around it.
			outlinePath.moveTo(32,30.5);
			outlinePath.curveTo(32, 31.33, 31.33, 32, 30.5, 32);
			outlinePath.lineTo(9.5, 32);
			outlinePath.curveTo(8.67, 32, 8, 31.33, 8, 30.5);
			outlinePath.lineTo(8, 9.5);
			outlinePath.curveTo(8, 8.67, 8.67, 8, 9.5, 8);
			outlinePath.lineTo(30.5, 8);
			outlinePath.curveTo(31.33, 8, 32, 8.67, 32, 9.5);
			outlinePath.lineTo(32,30.5);
			outlinePath.closePath();			
		}
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(outlinePath);

		if (crossed) {
			//draw red diagonal strike-through line
			g2d.setStroke(new BasicStroke(3));
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor (Color.red);
			g2d.drawLine(3, 3, 37, 37);			
		}
		
		g2d.setTransform(stack.pop());
	}
}
