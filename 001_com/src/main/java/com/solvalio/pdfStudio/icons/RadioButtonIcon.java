package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class RadioButtonIcon extends BaseIcon {
	/**
	 * Create a new icon.
	 * @param iSize icon width/height
	 */
	public RadioButtonIcon(int iSize) {
		size = iSize;
	}

	/**
	 * Paint shapes.
	 * @param g graphics context
	 * @param bMono true to paint with the icon colors, false to paint with the disabled color
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean bMono) {
		LinkedList<AffineTransform> aff = new LinkedList<AffineTransform>();
		aff.push(g.getTransform());

		// Scale is 640 / 25.0 = 25.6
		AffineTransform xform = new AffineTransform(640f / 25f, 0f / 25f, 0f / 25f, 640f / 25f, 0f,
				0f);
		g.transform(xform);

		GeneralPath shape = new GeneralPath();
		// Outer circle of radius 16 around (20, 20). Control points sit 8.82 from each end (about
		// 0.55 of the radius), the usual four-curve circle.
		shape.moveTo(20, 36);
		shape.curveTo(11.18f, 36f, 4f, 28.82f, 4f, 20f);
		shape.curveTo(4f, 11.18f, 11.18f, 4f, 20f, 4f);
		shape.curveTo(28.82f, 4f, 36f, 11.18f, 36f, 20f);
		shape.curveTo(36f, 28.82f, 28.82f, 36f, 20f, 36f);
		shape.closePath();

		// Radius 14, wound the opposite way, so the fill is a 2-unit ring.
		shape.moveTo(20f, 6f);
		shape.curveTo(12.28f, 6f, 6f, 12.28f, 6f, 20f);
		shape.curveTo(6f, 27.719999999999995f, 12.28f, 34f, 20f, 34f);
		shape.curveTo(27.72f, 34f, 34f, 27.719999999999995f, 34f, 20f);
		shape.curveTo(34f, 12.28f, 27.72f, 6f, 20f, 6f);
		shape.closePath();

		g.setPaint(bMono ? baseIconColor : disabledIconColor);
		g.fill(shape);

		g.setPaint(bMono ? color : disabledIconColor);
		// Diameter 14 centred on (20, 20), leaving a 7-unit gap inside the ring.
		g.fill(new Ellipse2D.Double(13, 13, 14, 14));

		g.setTransform(aff.pop());
	}
}
