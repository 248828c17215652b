/*
 * Paints a page outline with three list rows and an arrow entering its open left side, all as
 * vector paths scaled 48x. paintGlyph saves the current transform, scales, strokes three paths in
 * the outline colour, then restores the transform.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ListArrowIcon extends BaseIcon {

	public ListArrowIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		Object area = null;
		
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		// Every path coordinate is multiplied by 48, so (20.7, 19.3) lands at (993.6, 926.4) in
		// the caller's space.
		g2d.transform(new AffineTransform(48f, 0f, 0f, 48f, 0f, 0f));
		
		GeneralPath icon = new GeneralPath();
		// The outline is open: it starts at y=7 and ends at y=16 on the x=9 edge, leaving a gap
		// that the arrow tip at x=8.5 points into.
		icon.moveTo(9f, 7f);
		icon.lineTo(9f, 4.9f);
		icon.curveTo(9f, 4.405f, 9.405f, 4f, 9.9f, 4f);
		icon.lineTo(19.8f, 4f);
		icon.curveTo(20.295f, 4f, 20.7f, 4.405f, 20.7f, 4.9f);
		icon.lineTo(20.7f, 18.4f);
		icon.curveTo(20.7f, 18.895f, 20.295f, 19.3f, 19.8f, 19.3f);
		icon.lineTo(13.95f, 19.3f);
		icon.lineTo(9.9f, 19.3f);
		icon.curveTo(9.405f, 19.3f, 9f, 18.895f, 9f, 18.4f);
		icon.lineTo(9f, 16f);
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f));
		g2d.draw(icon);
		
		GeneralPath icon1 = new GeneralPath();
		icon1.moveTo(13.95f, 13.0002f);
		icon1.lineTo(11.25f, 13.0002f);
		icon1.moveTo(11.25f, 10.3002f);
		icon1.lineTo(16.2f, 10.3002f);
		icon1.moveTo(11.25f, 7.60022f);
		icon1.lineTo(18.45f, 7.60022f);
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		g2d.draw(icon1);
		
		// Reuses the round-join stroke and outline paint still set from the row lines.
		GeneralPath icon2 = new GeneralPath();
		icon2.moveTo(6.7f, 10f);
		icon2.lineTo(8.5f, 11.8f);
		icon2.moveTo(8.5f, 11.8f);
		icon2.lineTo(6.7f, 13.6f);
		icon2.moveTo(8.5f, 11.8f);
		icon2.lineTo(4f, 11.8f);
		g2d.draw(icon2);
		
		g2d.setTransform(transforms.pop());
		
	}

}
