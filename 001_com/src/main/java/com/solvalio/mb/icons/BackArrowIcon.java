/*
 * Paints a filled left-pointing arrow inside a ring, as a glyph for the base icon class, and sets
 * the inherited size and color fields in its constructor. paintGlyph scales the caller's transform
 * down by ten, so the path coordinates (640 to 9600) count in tenths. It fills the arrow and then
 * the ring with one paint and restores the saved transform.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BackArrowIcon extends BaseIcon {
	public static final Color defaultColor = new Color(166, 193, 220);
	public static final Color highlightColor2 = iconColor;

	public BackArrowIcon (int nSize, Color c) {
		size = nSize;
		// In monochrome mode the argument only chooses between baseIconColor and the inherited
		// color. The test uses reference equality, so a Color that equals highlightColor2 but is a
		// different instance keeps the inherited color.
		color = isMonochrome () ? (c == highlightColor2 ? baseIconColor : color) : c;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> ast = new LinkedList<AffineTransform> ();
		// The saved transform is popped at the end, so the scaling below does not leak to the
		// caller.
		ast.push(g2d.getTransform());
		
		
		g2d.transform(new AffineTransform(1.f/10.0f,0,0,1.f/10.0f,0,0));
		// Group root
		{
			
			
			
			// Path
			{
				GeneralPath p0 = new GeneralPath();
				p0.moveTo(4348, 7493);
				p0.lineTo(2201, 5346);
				p0.curveTo(2077, 5222, 2077, 5018, 2201, 4894);
				p0.lineTo(4348, 2747);
				p0.curveTo(4472, 2623, 4624, 2560, 4800, 2560);
				p0.lineTo(5959, 2560);
				p0.curveTo(6025, 2560, 6081, 2598, 6107, 2659);
				p0.curveTo(6132, 2720, 6119, 2786, 6072, 2833);
				p0.lineTo(4425, 4480);
				p0.lineTo(7680, 4480);
				p0.curveTo(7856, 4480, 8000, 4624, 8000, 4800);
				p0.lineTo(8000, 5440);
				p0.curveTo(8000, 5616, 7856, 5760, 7680, 5760);
				p0.lineTo(4425, 5760);
				p0.lineTo(6072, 7407);
				p0.curveTo(6119, 7454, 6132, 7520, 6107, 7581);
				p0.curveTo(6081, 7642, 6025, 7680, 5959, 7680);
				p0.lineTo(4800, 7680);
				p0.curveTo(4624, 7680, 4472, 7617, 4348, 7493);
				p0.closePath();
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(p0);
			}

			// Path
			{
				// The ring is the circle of radius 4480 around (5120, 5120) minus the one of
				// radius 3840. The inner subpath runs the opposite way, so under the default
				// non-zero winding rule the inside stays empty.
				GeneralPath p0 = new GeneralPath();
				p0.moveTo(5120, 640);
				p0.curveTo(7594, 640, 9600, 2646, 9600, 5120);
				p0.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
				p0.curveTo(2646, 9600, 640, 7594, 640, 5120);
				p0.curveTo(640, 2646, 2646, 640, 5120, 640);
				p0.closePath();
				p0.moveTo(8960, 5120);
				p0.curveTo(8960, 2999, 7241, 1280, 5120, 1280);
				p0.curveTo(2999, 1280, 1280, 2999, 1280, 5120);
				p0.curveTo(1280, 7241, 2999, 8960, 5120, 8960);
				p0.curveTo(7241, 8960, 8960, 7241, 8960, 5120);
				p0.closePath();
				// No setPaint here, so the ring takes the arrow's paint, including the disabled
				// color.
				g2d.fill(p0);
			}
		}

		g2d.setTransform(ast.pop());
	}
}
