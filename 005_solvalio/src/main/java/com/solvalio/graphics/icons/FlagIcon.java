package com.solvalio.graphics.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * A flag on a pole. A filled flag is painted in the warning colour, an unfilled one as an outline
 * in the icon colour.
 */
public class FlagIcon extends BaseIcon {
	private static final Color flagColor = new Color(0xe8453c);
	private boolean filled;

	public FlagIcon(int iSize, boolean filled) {
		this.size = iSize;
		this.filled = filled;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		// Scales coordinates of 0..40 up to 0..1024.
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		// The pole
		GeneralPath pole = new GeneralPath();
		pole.moveTo(8, 4);
		pole.lineTo(10, 4);
		pole.lineTo(10, 36);
		pole.lineTo(8, 36);
		pole.closePath();
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(pole);

		// The cloth, with a notch on its free edge
		GeneralPath cloth = new GeneralPath();
		cloth.moveTo(10, 6);
		cloth.lineTo(33, 6);
		cloth.lineTo(27, 13.5);
		cloth.lineTo(33, 21);
		cloth.lineTo(10, 21);
		cloth.closePath();
		if (filled) {
			g2d.setPaint(bEnabled ? flagColor : disabledIconColor);
			g2d.fill(cloth);
		} else {
			g2d.setStroke(new java.awt.BasicStroke(2f));
			g2d.draw(cloth);
		}

		g2d.setTransform(transforms.pop());
	}
}
