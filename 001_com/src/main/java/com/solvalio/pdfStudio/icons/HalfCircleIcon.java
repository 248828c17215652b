/*
 * Paints a circular ring with the left half of its inside filled, centred on glyph point (20, 20),
 * which lands at (512, 512) after the 25.6 scale. The ring is filled in baseIconColor and the half
 * disc in color. When disabled, both use disabledIconColor, so the glyph becomes a single colour.
 * The caller's transform is restored at the end.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class HalfCircleIcon extends BaseIcon{

	public HalfCircleIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		AffineTransform move = new AffineTransform(25.6f, 0, 0, 25.6f, 0f, 0.0f);
		g.transform(move);

		GeneralPath shape = new GeneralPath();
		// The outer circle (radius 16) and the inner circle (radius 14) run in opposite
		// directions, so the non-zero rule leaves a ring 2 units wide, which is 51.2 after
		// scaling.
		shape.moveTo(20.0, 4.0);
		shape.curveTo(11.18, 4.0, 4.0, 11.18, 4.0, 20.0);
		shape.curveTo(4.0, 28.82, 11.18, 36.0, 20.0, 36.0);
		shape.curveTo(28.82, 36.0, 36.0, 28.82, 36.0, 20.0);
		shape.curveTo(36.0, 11.18, 28.82, 4.0, 20.0, 4.0);
		shape.closePath();
		shape.moveTo(20.0, 34.0);
		shape.curveTo(12.280001, 34.0, 6.0, 27.72, 6.0, 20.0);
		shape.curveTo(6.0, 12.280001, 12.280001, 6.0, 20.0, 6.0);
		shape.curveTo(27.72, 6.0, 34.0, 12.280001, 34.0, 20.0);
		shape.curveTo(34.0, 27.72, 27.72, 34.0, 20.0, 34.0);
		shape.closePath();
		

		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(shape);

		GeneralPath shape2 = new GeneralPath();
		// A straight edge down x = 20 followed by the inner circle's two left arcs, so this
		// exactly fills the left half of the ring's hole.
		shape2.moveTo(20.0, 6.0);
		shape2.lineTo(20.0, 34.0);
		shape2.curveTo(12.280001, 34.0, 6.0, 27.72, 6.0, 20.0);
		shape2.curveTo(6.0, 12.280001, 12.280001, 6.0, 20.0, 6.0);
		shape2.closePath();
		

		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(shape2);

		g.setTransform(transforms.pop());
	}
}
