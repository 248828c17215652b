/*
 * Fills a rounded square frame, scaled 25.6x, in one of two colours chosen by the boolean passed
 * to paintGlyph.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SquareFrameIcon extends BaseIcon {

	public SquareFrameIcon(int s) {
		this.size = s;
	}

	/**
	 * Sets the colour used when the paint flag is true; the one-argument constructor leaves color
	 * at its inherited value.
	 */
	public SquareFrameIcon(int s, Color c) {
		this.size = s;
		this.color = c;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean rightToLeft) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		GeneralPath icon = new GeneralPath();
		icon.moveTo(33f, 36f);
		icon.lineTo(7f, 36f);
		icon.curveTo(5.35f, 36f, 4f, 34.65f, 4f, 33f);
		icon.lineTo(4f, 7f);
		icon.curveTo(4f, 5.35f, 5.35f, 4f, 7f, 4f);
		icon.lineTo(33f, 4f);
		icon.curveTo(34.65f, 4f, 36f, 5.35f, 36f, 7f);
		icon.lineTo(36f, 33f);
		icon.curveTo(36f, 34.65f, 34.65f, 36f, 33f, 36f);
		icon.closePath();
		// This inner subpath runs counter-clockwise on screen, against the clockwise outer one, so
		// the default non-zero winding fill leaves it hollow: a frame 2 units wide, 51.2 after
		// scaling.
		icon.moveTo(7f, 6f);
		icon.curveTo(6.45f, 6f, 6f, 6.45f, 6f, 7f);
		icon.lineTo(6f, 33f);
		icon.curveTo(6f, 33.55f, 6.45f, 34f, 7f, 34f);
		icon.lineTo(33f, 34f);
		icon.curveTo(33.55f, 34f, 34f, 33.55f, 34f, 33f);
		icon.lineTo(34f, 7f);
		icon.curveTo(34f, 6.45f, 33.55f, 6f, 33f, 6f);
		icon.closePath();

		// True selects color, false selects disabledIconColor.
		g2d.setPaint(rightToLeft ? color : disabledIconColor);
		g2d.fill(icon);
		g2d.setTransform(transforms.pop());

	}

}
