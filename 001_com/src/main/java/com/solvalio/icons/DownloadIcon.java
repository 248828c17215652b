/*
 * Fills a U-shaped outline and a separate horizontal bar beneath it as one path, in baseIconColor
 * when highlighted and disabledIconColor otherwise. The constructor stores a padded size from
 * CursorIcons. withSize stores the raw value, resets cachedImage, and returns this same instance.
 * paintGlyph scales its coordinates by 25.6 and restores the caller's transform before returning.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.SizedIcon;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DownloadIcon extends SizedIcon {

	public DownloadIcon(int size) {
		// Padding happens only here, so new DownloadIcon(n) and a later withSize(n) can leave
		// different sizes.
		this.size = CursorIcons.getIconPadding(size);
	}

    @Override
    public BaseIcon withSize(int size) {
        this.size = size;
        this.cachedImage = null;
        return this;
    }

	@Override
	protected void paintGlyph(Graphics2D g2, boolean highlighted) {
		LinkedList<AffineTransform> transforms = new LinkedList<>();
		transforms.push(g2.getTransform());
		
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		path.moveTo(28.79, 22.13);
		path.curveTo(28.79, 27.21, 26.51, 31.4, 20.050001, 31.4);
		path.curveTo(13.590002, 31.4, 11.210001, 27.08, 11.210001, 22.13);
		path.lineTo(11.210001, 9.029999);
		path.lineTo(13.420001, 9.029999);
		path.lineTo(13.420001, 22.59);
		path.curveTo(13.520001, 27.470001, 16.36, 29.42, 20.02, 29.42);
		path.curveTo(23.68, 29.42, 26.62, 27.47, 26.62, 22.59);
		path.lineTo(26.62, 9.03);
		path.lineTo(28.800001, 9.03);
		path.lineTo(28.800001, 22.130001);
		path.closePath();
		path.moveTo(9.13, 35.09);
		path.lineTo(9.13, 33.44);
		path.lineTo(30.869999, 33.44);
		path.lineTo(30.869999, 35.09);
		path.lineTo(9.13, 35.09);
		path.closePath();

		g2.setPaint(highlighted ? baseIconColor : disabledIconColor);
		g2.fill(path);

		g2.setTransform(transforms.pop());
		
	}
}
