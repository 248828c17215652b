/*
 * Draws a form glyph in a 48x-scaled user space. It strokes a page frame left open on its right
 * edge, then an arrow whose shaft crosses that gap, then fills an X letterform inside the page.
 * The caller's transform is saved first and restored last, but paint and stroke stay as set here.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FormIcon extends BaseIcon {
	
	public FormIcon(int aSize) {
		size = aSize;
	}
		
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean hover) {
		LinkedList<AffineTransform> prevTransforms = new LinkedList<AffineTransform>();
		prevTransforms.push(g2d.getTransform());
		
		// Stroke widths scale too, so the 1.5 width becomes 72 units before the caller's transform
		// applies; corner (3.50021, 4.79993) lands at about (168.0, 230.4).
		g2d.transform( new AffineTransform(48f, 0f, 0f, 48f, 0f, 0f));
		GeneralPath p = new GeneralPath();

		// The outline starts at y 7.35106 and stops at y 16.5 on the same edge, so the right side
		// stays open between those heights, where the arrow at y 11.925 passes.
		p.moveTo(17.4502, 7.35106);
		p.lineTo(17.4502, 5.69993);
		p.curveTo(17.4502, 5.20493, 17.0579, 4.79993, 16.5783, 4.79993);
		p.lineTo(4.37208, 4.79993);
		p.curveTo(3.89255, 4.79993, 3.50021, 5.20493, 3.50021, 5.69993);
		p.lineTo(3.50021, 18.2999);
		p.curveTo(3.50021, 18.7949, 3.89255, 19.1999, 4.37208, 19.1999);
		p.lineTo(16.5783, 19.1999);
		p.curveTo(17.0579, 19.1999, 17.4504, 18.9618, 17.4502, 18.2999);
		p.lineTo(17.4502, 16.5);
		
		g2d.setPaint(this.getOutlineColor());

		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f));
		g2d.draw(p);
		
		p = new GeneralPath();

		// Each stroke begins with its own moveTo, so the strokes share only the tip (20.2256,
		// 11.925) and form no joins; the round caps give their ends their shape.
		p.moveTo(18.4818, 10.125);
		p.lineTo(20.2256, 11.925);
		p.moveTo(20.2256, 11.925);
		p.lineTo(18.4818, 13.725);
		p.moveTo(20.2256, 11.925);
		p.lineTo(15.8662, 11.925);
		
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f));
		g2d.draw(p);

		// "X" glyph inside the page
		p = new GeneralPath();

		p.moveTo(6.64551, 16);
		p.lineTo(8.79883, 12.46);
		p.lineTo(8.79883, 12.4307);
		p.lineTo(6.65039, 8.9541);
		p.lineTo(8.74023, 8.9541);
		p.lineTo(10.0342, 11.3418);
		p.lineTo(10.0879, 11.3418);
		p.lineTo(11.3721, 8.9541);
		p.lineTo(13.3594, 8.9541);
		p.lineTo(11.1182, 12.4502);
		p.lineTo(11.1182, 12.4746);
		p.lineTo(13.3398, 16);
		p.lineTo(11.3281, 16);
		p.lineTo(9.95605, 13.7148);
		p.lineTo(9.91211, 13.7148);
		p.lineTo(8.5498, 16);
		p.lineTo(6.64551, 16);
		
		p.closePath();
		// The closed outline is filled under GeneralPath's default non-zero winding rule.
		g2d.setPaint(this.getExcelAccentColor());
		g2d.fill(p);

		g2d.setTransform(prevTransforms.pop());
	}

}
