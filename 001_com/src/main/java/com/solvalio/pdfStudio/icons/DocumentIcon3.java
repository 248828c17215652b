/*
 * Paints a document outline with a second shape set into its lower-right corner, filling both as
 * paths on the given Graphics2D. paintGlyph saves the caller's transform and scales the 40-unit
 * design grid by 25.6, so 40 units span 1024. It fills the outline in the base color and the inset
 * shape in the accent color, then restores the transform. When disabled, both shapes take the
 * disabled color.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DocumentIcon3 extends BaseIcon {
	public DocumentIcon3(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();

		// The transform is pushed before scaling so the pop at the end can return the Graphics2D
		// to the caller's coordinate space; without it, later painting would stay scaled.
		t.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath p1 = new GeneralPath();
		p1.moveTo(21.0, 38.0);
		p1.lineTo(9.0, 38.0);
		p1.curveTo(7.35, 38.0, 6.0, 36.65, 6.0, 35.0);
		p1.lineTo(6.0, 5.0);
		p1.curveTo(6.0, 3.35, 7.35, 2.0, 9.0, 2.0);
		p1.lineTo(31.0, 2.0);
		p1.curveTo(32.65, 2.0, 34.0, 3.35, 34.0, 5.0);
		// The right edge stops at y=14 and the bottom edge at x=21, which leaves the lower-right
		// area open for p2, spanning x 23 to 35 and y 17.33 to 36.
		p1.lineTo(34.0, 14.0);
		p1.lineTo(32.0, 14.0);
		p1.lineTo(32.0, 5.0);
		p1.curveTo(32.0, 4.45, 31.55, 4.0, 31.0, 4.0);
		p1.lineTo(9.0, 4.0);
		p1.curveTo(8.45, 4.0, 8.0, 4.45, 8.0, 5.0);
		p1.lineTo(8.0, 35.0);
		p1.curveTo(8.0, 35.55, 8.45, 36.0, 9.0, 36.0);
		p1.lineTo(21.0, 36.0);
		p1.lineTo(21.0, 38.0);
		p1.closePath();
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(p1);

		GeneralPath p2 = new GeneralPath();
		p2.moveTo(29.0, 36.0);
		p2.curveTo(25.69, 36.0, 23.0, 33.31, 23.0, 30.0);
		p2.lineTo(23.0, 23.33);
		p2.curveTo(23.0, 22.78, 23.45, 22.33, 24.0, 22.33);
		p2.curveTo(24.55, 22.33, 25.0, 22.78, 25.0, 23.33);
		p2.lineTo(25.0, 30.0);
		p2.curveTo(25.0, 32.21, 26.79, 34.0, 29.0, 34.0);
		p2.curveTo(31.21, 34.0, 33.0, 32.21, 33.0, 30.0);
		p2.lineTo(33.0, 20.83);
		p2.curveTo(33.0, 20.0, 32.33, 19.33, 31.5, 19.33);
		p2.curveTo(30.669998, 19.33, 30.0, 20.0, 30.0, 20.83);
		p2.lineTo(30.0, 30.0);
		p2.curveTo(30.0, 30.55, 29.55, 31.0, 29.0, 31.0);
		p2.curveTo(28.45, 31.0, 28.0, 30.55, 28.0, 30.0);
		p2.lineTo(28.0, 20.83);
		p2.curveTo(28.0, 18.9, 29.57, 17.33, 31.5, 17.33);
		p2.curveTo(33.43, 17.33, 35.0, 18.9, 35.0, 20.83);
		p2.lineTo(35.0, 30.0);
		p2.curveTo(35.0, 33.31, 32.31, 36.0, 29.0, 36.0);
		p2.closePath();
		// Only this shape uses the inherited color field when enabled, so it stands apart from the
		// outline.
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(p2);

		g2d.setTransform(t.pop());
	}
}
