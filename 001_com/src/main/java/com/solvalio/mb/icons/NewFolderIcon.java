/*
 * Paints a folder glyph with a flag-shaped tab, optionally with a plus sign, by scaling a fixed
 * set of path coordinates onto the supplied Graphics2D. The showPlus flag chosen at construction
 * both adds the plus shape and changes getCacheKey, so the two variants report different keys. The
 * folder is filled in baseIconColor and the plus in color, and both switch to disabledIconColor
 * when inactive. The caller's transform is restored before returning.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class NewFolderIcon extends BaseIcon {

	private boolean showPlus = false;
	
	public NewFolderIcon(int iSize, boolean showPlus) {
		size = iSize;
		this.showPlus = showPlus;
	}
	
	@Override
	public String getCacheKey() {
		// For example, a superclass key K becomes "KPlus" when the plus is shown and stays "K"
		// when it is not.
		return super.getCacheKey() + (showPlus ? "Plus" : ""); 
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());
		// Glyph units are multiplied by 25.6, so the left edge at x 3.86 maps to about 98.8 in the
		// incoming space.
		AffineTransform factor = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2.transform(factor);
		 
		// The three closed subpaths built below are filled together in one call with a single
		// paint.
		GeneralPath gp = new GeneralPath();
		 gp.moveTo(5.86, 36.87);
		 gp.lineTo(3.86, 36.87);
		 gp.lineTo(3.86, 6.12);
		 gp.curveTo(3.86, 4.47, 5.21, 3.12, 6.86, 3.12);
		 gp.lineTo(20.86, 3.12);
		 gp.curveTo(22.51, 3.12, 23.86, 4.47, 23.86, 6.12);
		 gp.lineTo(23.86, 9.62);
		 gp.lineTo(34.64, 9.62);
		 gp.curveTo(35.35, 9.62, 35.99, 9.99, 36.35, 10.6);
		 gp.curveTo(36.72, 11.22, 36.72, 11.97, 36.37, 12.61);
		 gp.lineTo(33.78, 17.12);
		 gp.curveTo(33.61, 17.42, 33.61, 17.82, 33.78, 18.14);
		 gp.lineTo(36.35, 22.62);
		 gp.curveTo(36.71, 23.26, 36.7, 24.01, 36.34, 24.64);
		 gp.curveTo(35.98, 25.25, 35.34, 25.62, 34.63, 25.62);
		 gp.lineTo(20.35, 25.62);
		 gp.curveTo(18.7, 25.62, 17.35, 24.27, 17.35, 22.62);
		 gp.lineTo(17.35, 19.12);
		 gp.lineTo(5.86, 19.12);
		 gp.lineTo(5.86, 36.87);
		 gp.closePath();
		 gp.moveTo(19.36, 19.12);
		 gp.lineTo(19.36, 22.62);
		 gp.curveTo(19.36, 23.17, 19.81, 23.62, 20.36, 23.62);
		 gp.lineTo(34.64, 23.62);
		 gp.lineTo(32.05, 19.12);
		 gp.curveTo(31.54, 18.19, 31.54, 17.06, 32.05, 16.14);
		 gp.lineTo(34.64, 11.62);
		 gp.lineTo(23.87, 11.62);
		 gp.curveTo(23.87, 11.62, 23.87, 16.12, 23.87, 16.12);
		 gp.curveTo(23.87, 17.77, 22.52, 19.12, 20.87, 19.12);
		 gp.lineTo(19.37, 19.12);
		 gp.closePath();
		 gp.moveTo(5.86, 17.12);
		 gp.lineTo(20.86, 17.12);
		 gp.curveTo(21.41, 17.12, 21.86, 16.67, 21.86, 16.12);
		 gp.lineTo(21.86, 6.12);
		 gp.curveTo(21.86, 5.57, 21.41, 5.12, 20.86, 5.12);
		 gp.lineTo(6.86, 5.12);
		 gp.curveTo(6.31, 5.12, 5.86, 5.57, 5.86, 6.12);
		 gp.lineTo(5.86, 17.12);
		 gp.closePath();
		 
		g2.setPaint(active ? baseIconColor : disabledIconColor);
		
		g2.fill(gp);
	 
		// The plus spans x 20 to 36 and y 24 to 40, so it overlaps the lower right of the folder.
		if (showPlus) {
			gp = new GeneralPath();
			 gp.moveTo(28.0, 40.0);
			 gp.curveTo(27.45, 40.0, 27.0, 39.55, 27.0, 39.0);
			 gp.lineTo(27.0, 33.0);
			 gp.lineTo(21.0, 33.0);
			 gp.curveTo(20.45, 33.0, 20.0, 32.55, 20.0, 32.0);
			 gp.curveTo(20.0, 31.45, 20.45, 31.0, 21.0, 31.0);
			 gp.lineTo(27.0, 31.0);
			 gp.lineTo(27.0, 25.0);
			 gp.curveTo(27.0, 24.45, 27.45, 24.0, 28.0, 24.0);
			 gp.curveTo(28.55, 24.0, 29.0, 24.45, 29.0, 25.0);
			 gp.lineTo(29.0, 31.0);
			 gp.lineTo(35.0, 31.0);
			 gp.curveTo(35.55, 31.0, 36.0, 31.45, 36.0, 32.0);
			 gp.curveTo(36.0, 32.55, 35.55, 33.0, 35.0, 33.0);
			 gp.lineTo(29.0, 33.0);
			 gp.lineTo(29.0, 39.0);
			 gp.curveTo(29.0, 39.55, 28.55, 40.0, 28.0, 40.0);
			 gp.closePath();
			 
			// outline the plus sign in a contrasting color before filling it
			g2.setPaint(ColorUtil.colorsMatch(g2.getBackground(), Color.black) ? Color.white : g2.getBackground());
			 // The 4-unit stroke is centred on the outline, so about 2 units of it (51.2 in the
			 // incoming space) lie outside the plus. Once the fill covers the inner half, that
			 // outer band separates the plus from the folder beneath it.
			 g2.setStroke(new BasicStroke(4));
			 g2.draw(gp);
			 
			g2.setPaint(active ? color : disabledIconColor);
			g2.fill(gp);
		}
	
		g2.setTransform(transformStack.pop());
	}

}
