/*
 * Paints one filled downward-pointing triangle, scaled by 0.1 so its corners land at (288, 384),
 * (736, 384) and (512, 640) in the caller's space, then restores the caller's transform.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import javax.swing.UIManager;

public class DropdownArrowIcon extends BaseIcon {

	public DropdownArrowIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> saveTransforms = new LinkedList<AffineTransform>();
		saveTransforms.push(g2d.getTransform());

		AffineTransform scaleTransform = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g2d.transform(scaleTransform);

		GeneralPath path = new GeneralPath();
		path.moveTo(2880.0, 3840.0);
		path.lineTo(7360.0, 3840.0);
		path.lineTo(5120.0, 6400.0);
		path.closePath();

		// When enabled, the colour is read from the current look and feel's label foreground on
		// every paint, so it follows theme changes.
		g2d.setPaint(enabled ? UIManager.getColor("Label.foreground") : disabledIconColor);

		g2d.fill(path);

		g2d.setTransform(saveTransforms.pop());
	}
}
