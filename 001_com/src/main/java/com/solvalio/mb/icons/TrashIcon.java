/*
 * Paints three filled shapes on a 40-unit grid scaled by 25.6. A top bar with a raised tab and a
 * tapering open outline below it use the base color, and two slanted strokes inside use the accent
 * color. All three use the disabled color when enabled is false, and the caller's transform is
 * restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TrashIcon extends BaseIcon {

	public TrashIcon(int l) {
		super();
		size = l;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> astack = new LinkedList<AffineTransform>();
		astack.push(g.getTransform());
		g.transform(new AffineTransform(25.6F, 0, 0, 25.6F, 0, 0));

		GeneralPath svg = new GeneralPath();
		// Two subpaths: the bar from x 4 to 36 at y 6–8 with a tab rising to y 2, and the small
		// rectangle inside the tab from x 18.5 to 21.5.
		svg.moveTo(36, 8);
		svg.lineTo(4, 8);
		svg.lineTo(4, 6);
		svg.lineTo(16.5F, 6);
		svg.lineTo(16.5F, 4.5F);
		svg.curveTo(16.5F, 3.12F, 17.62F, 2, 19, 2);
		svg.lineTo(21, 2);
		svg.curveTo(22.38F, 2, 23.5F, 3.12F, 23.5F, 4.5F);
		svg.lineTo(23.5F, 6);
		svg.lineTo(36, 6);
		svg.lineTo(36, 8);
		svg.closePath();
		svg.moveTo(18.5F, 6);
		svg.lineTo(21.5F, 6);
		svg.lineTo(21.5F, 4.5F);
		svg.curveTo(21.5F, 4.22F, 21.28F, 4, 21, 4);
		svg.lineTo(19, 4);
		svg.curveTo(18.72F, 4, 18.5F, 4.22F, 18.5F, 4.5F);
		svg.lineTo(18.5F, 6);
		svg.closePath();

		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(svg);
		
		svg = new GeneralPath();
		// The outline narrows from x 7.13–32.87 at y 10 to x 13.61–26.39 at y 38, with 2-unit
		// walls.
		svg.moveTo(32.87F, 10);
		svg.lineTo(29.21F, 35.57F);
		svg.curveTo(28.99F, 36.98F, 27.8F, 38, 26.39F, 38);
		svg.lineTo(13.61F, 38);
		svg.curveTo(12.2F, 38, 11.01F, 36.98F, 10.799999F, 35.58F);
		svg.lineTo(7.129999F, 10.000002F);
		svg.lineTo(9.15F, 10.000002F);
		svg.lineTo(12.7699995F, 35.29F);
		svg.curveTo(12.839999F, 35.7F, 13.19F, 36, 13.61F, 36);
		svg.lineTo(26.39F, 36);
		svg.curveTo(26.81F, 36, 27.16F, 35.7F, 27.23F, 35.28F);
		svg.lineTo(30.849998F, 9.999998F);
		svg.lineTo(32.87F, 9.999998F);
		svg.closePath();
		
		// Fills with the paint already set for the top bar, so both share the base color.
		g.fill(svg);
		
		svg = new GeneralPath();
		// The two strokes lean in opposite directions between y 14 and y 32, each 2.02 units wide.
		svg.moveTo(23.84F, 14);
		svg.lineTo(21.14F, 32);
		svg.lineTo(23.16F, 32);
		svg.lineTo(25.86F, 14);
		svg.lineTo(23.84F, 14);
		svg.closePath();
		svg.moveTo(16.16F, 14);
		svg.lineTo(14.14F, 14);
		svg.lineTo(16.84F, 32);
		svg.lineTo(18.86F, 32);
		svg.lineTo(16.16F, 14);
		svg.closePath();
		
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(svg);

		g.setTransform(astack.pop());
	}

}
