package com.solvalio.graphics.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * An empty check box: the rounded square frame of CheckedIcon without the check mark.
 */
public class UncheckedIcon extends BaseIcon {

	public UncheckedIcon(int iSize) {
		this.size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		// Scales coordinates of 0..40 up to 0..1024.
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		GeneralPath gp = new GeneralPath();
		gp.moveTo(32, 35);
		gp.lineTo(8, 35);
		gp.curveTo(6.35, 35, 5, 33.65, 5, 32);
		gp.lineTo(5, 8);
		gp.curveTo(5, 6.35, 6.35, 5, 8, 5);
		gp.lineTo(32, 5);
		gp.curveTo(33.65, 5, 35, 6.35, 35, 8);
		gp.lineTo(35, 32);
		gp.curveTo(35, 33.65, 33.65, 35, 32, 35);
		gp.closePath();
		gp.moveTo(8, 7);
		gp.curveTo(7.45, 7, 7, 7.45, 7, 8);
		gp.lineTo(7, 32);
		gp.curveTo(7, 32.55, 7.45, 33, 8, 33);
		gp.lineTo(32, 33);
		gp.curveTo(32.55, 33, 33, 32.55, 33, 32);
		gp.lineTo(33, 8);
		gp.curveTo(33, 7.45, 32.55, 7, 32, 7);
		gp.lineTo(8, 7);
		gp.closePath();

		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp);

		g2d.setTransform(transforms.pop());
	}
}
