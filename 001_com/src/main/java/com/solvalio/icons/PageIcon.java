/*
 * Draws a document glyph: a page with a raised back panel, outlined in the base colour, and an
 * exclamation mark (tapered bar and square dot) in the accent colour. With no getCacheKey
 * override, it uses the inherited key unchanged.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class PageIcon extends BaseIcon {

	public PageIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> xforms = new LinkedList<AffineTransform>();
		xforms.push(g2.getTransform());
		// Scales the 40-unit design grid to 1024 units (40 × 25.6).
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		//draw document
		GeneralPath gp = new GeneralPath();
		gp.moveTo(33.0, 38.0);
		gp.lineTo(7.7, 38.0);
		gp.curveTo(6.41, 38.0, 5.16, 37.46, 4.2599998, 36.53);
		gp.curveTo(3.4399998, 35.67, 2.9899998, 34.579998, 3.0099998, 33.44);
		gp.lineTo(3.0099998, 5.0);
		gp.curveTo(3.0099998, 3.35, 4.3599997, 2.0, 6.0099998, 2.0);
		gp.lineTo(27.01, 2.0);
		gp.curveTo(28.66, 2.0, 30.01, 3.35, 30.01, 5.0);
		gp.lineTo(30.01, 8.0);
		gp.lineTo(33.010002, 8.0);
		gp.curveTo(34.660004, 8.0, 36.010002, 9.35, 36.010002, 11.0);
		gp.lineTo(36.010002, 35.0);
		gp.curveTo(36.010002, 36.65, 34.660004, 38.0, 33.010002, 38.0);
		gp.closePath();
		
		// This subpath and the next run opposite to the outer outline, so under the default
		// non-zero winding rule they become holes and the page reads as an outline.
		gp.moveTo(31.0, 36.0);
		gp.lineTo(33.0, 36.0);
		gp.curveTo(33.55, 36.0, 34.0, 35.55, 34.0, 35.0);
		gp.lineTo(34.0, 11.0);
		gp.curveTo(34.0, 10.45, 33.55, 10.0, 33.0, 10.0);
		gp.lineTo(30.0, 10.0);
		gp.lineTo(30.0, 29.0);
		gp.curveTo(30.0, 30.1, 29.1, 31.0, 28.0, 31.0);
		gp.lineTo(7.5, 31.0);
		gp.curveTo(6.83, 31.0, 6.21, 31.26, 5.74, 31.73);
		gp.curveTo(5.2799997, 32.18, 5.0199995, 32.77, 5.0, 33.399998);
		gp.curveTo(5.0, 33.42, 5.0, 33.429996, 5.0, 33.449997);
		gp.lineTo(5.0, 33.489998);
		gp.curveTo(5.0, 34.089996, 5.25, 34.67, 5.7, 35.129997);
		gp.curveTo(6.2299995, 35.67, 6.95, 35.989998, 7.7, 35.989998);
		gp.lineTo(31.0, 35.989998);
		gp.closePath();
		
		gp.moveTo(6.0, 4.0);
		gp.curveTo(5.45, 4.0, 5.0, 4.45, 5.0, 5.0);
		gp.lineTo(5.0, 29.76);
		gp.curveTo(5.73, 29.27, 6.59, 29.0, 7.5, 29.0);
		gp.lineTo(28.0, 29.0);
		gp.lineTo(28.0, 5.0);
		gp.curveTo(28.0, 4.45, 27.55, 4.0, 27.0, 4.0);
		gp.lineTo(6.0, 4.0);
		gp.closePath();
		g2.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2.fill(gp);
		
		// A fresh path keeps the mark apart from the page so it takes its own paint.
		gp = new GeneralPath();
		gp.moveTo(14.94, 20.95);
		gp.lineTo(18.07, 20.95);
		gp.lineTo(18.07, 23.990002);
		gp.lineTo(14.94, 23.990002);
		gp.lineTo(14.94, 20.95);
		gp.closePath();
		gp.moveTo(15.07, 9.45);
		gp.lineTo(17.96, 9.45);
		gp.lineTo(17.609999, 19.01);
		gp.lineTo(15.419998, 19.01);
		gp.lineTo(15.069998, 9.45);
		gp.closePath();
		g2.setPaint(enabled ? color : disabledIconColor);
		g2.fill(gp);
		
		// Restores the transform pushed at the start.
		g2.setTransform(xforms.pop());
	}
}
