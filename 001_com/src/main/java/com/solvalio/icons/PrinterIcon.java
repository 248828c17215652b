/*
 * Paints a letter C above a rounded bar whose inside takes a settable colour and is framed in the
 * base colour. paintGlyph saves the caller's transform and scales glyph units by 25.6. It fills
 * the letter and outer bar in baseIconColor, then the inset inner bar in color (each uses
 * disabledIconColor when not enabled), and restores the transform. setColor changes color and
 * drops cachedImage.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class PrinterIcon extends BaseIcon {

	public PrinterIcon(int iconSize) {
		size = iconSize;
	}

	/**
	 * Setting cachedImage to null means an image held from before the colour change is not kept
	 * alongside the new colour.
	 */
	@Override
	public void setColor(Color col) {
		color = col;
		cachedImage = null;
	}

	@Override
	protected void paintGlyph(Graphics2D glr, boolean isEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();

		// save the original transform
		transforms.push(glr.getTransform());
		
		// scale the glyph coordinates
		AffineTransform scale = new AffineTransform(1.60f * 16, 0.0f, 0.0f,
				1.60f * 16, 0.0f, 0.0f);
		// 1.60 * 16 = 25.6, so the 0 to 40 glyph box maps to 0 to 1024 in the caller's space.
		glr.transform(scale);

		// The "C" character
		GeneralPath pth = new GeneralPath();
		pth.moveTo(10.45f, 14.21f);
		pth.curveTo(10.45f, 7.879999f, 14.309999f, 3.059999f, 20.51f, 3.029999f);
		pth.curveTo(25.62f, 3.029999f, 29.35f, 6.719999f, 29.55f, 10.98f);
		pth.lineTo(27.34f, 10.98f);
		pth.curveTo(27.11f, 8.039999f, 24.630001f, 5.07f, 20.51f, 5.039999f);
		pth.curveTo(14.8f, 5.009999f, 12.690001f, 10.119999f, 12.690001f, 14.31f);
		pth.curveTo(12.690001f, 18.73f, 14.67f, 23.84f, 20.54f, 23.81f);
		pth.curveTo(24.66f, 23.81f, 26.94f, 20.77f, 27.34f, 17.939999f);
		pth.lineTo(29.55f, 17.939999f);
		pth.curveTo(28.759998f, 22.949999f, 25.029999f, 25.789999f, 20.48f, 25.82f);
		pth.curveTo(13.42f, 25.82f, 10.45f, 20.34f, 10.45f, 14.21f);
		pth.closePath();
		glr.setPaint(isEnabled? baseIconColor : disabledIconColor);
		glr.fill(pth);

		// bottom bar
		pth = new GeneralPath();
		pth.moveTo(4, 30.5f);
		pth.curveTo(4, 29.67f, 4.67f, 29, 5.5f, 29);
		pth.lineTo(34.5f, 29);
		pth.curveTo(35.33f, 29, 36, 29.67f, 36, 30.5f);
		pth.lineTo(36, 38.5f);
		pth.curveTo(36, 39.33f, 35.33f, 40, 34.5f, 40);
		pth.lineTo(5.5f, 40);
		pth.curveTo(4.67f, 40, 4, 39.33f, 4, 38.5f);
		pth.closePath();
		// No setPaint call here: the outer bar reuses the paint chosen for the letter.
		glr.fill(pth);

		// inner bar
		pth = new GeneralPath();
		// Inset one unit on every side of the outer bar (x 5 to 35 against 4 to 36, y 30 to 39
		// against 29 to 40), which leaves a rim 25.6 wide after scaling; when disabled, both bars
		// get disabledIconColor, so the rim cannot be told apart.
		pth.moveTo(5, 31.5f);
		pth.curveTo(5, 30.67f, 5.67f, 30, 6.5f, 30);
		pth.lineTo(33.5f, 30);
		pth.curveTo(34.33f, 30, 35, 30.67f, 35, 31.5f);
		pth.lineTo(35, 37.5f);
		pth.curveTo(35, 38.33f, 34.33f, 39, 33.5f, 39);
		pth.lineTo(6.5f, 39f);
		pth.curveTo(5.67f, 39, 5, 38.33f, 5, 37.5f);
		pth.closePath();

		glr.setPaint(isEnabled? color : disabledIconColor);
		glr.fill(pth);

		// restore the original transform
		glr.setTransform(transforms.pop());
	}
}
