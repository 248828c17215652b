/*
 * Draws a glyph made of an L-shaped hand and a circular band that ends in an arrowhead. Both are
 * filled in baseIconColor when enabled and in disabledIconColor otherwise. Path coordinates are
 * written in small units and scaled up by 25.6 before filling, and the entry transform is restored
 * at the end.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class HistoryIcon extends BaseIcon {

	public HistoryIcon(int iSize) {
		this.size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		// Saves the entry transform. It is popped at the end so the 25.6 scale does not carry over
		// into later painting on the same Graphics2D.
		LinkedList<AffineTransform> lststates = new LinkedList<AffineTransform>();
		
		lststates.push(g2d.getTransform());
		
		// Each path unit becomes 25.6 units after the transform, so x = 39.11 maps to about 1001.
		float fPixelsToUserspace = 25.6f;
		float xzoom = fPixelsToUserspace, yzoom = fPixelsToUserspace;
		
		g2d.transform(new AffineTransform(xzoom, 0, 0, yzoom, 0, 0));
		GeneralPath path = new GeneralPath();
		
		path = new GeneralPath();
		// Hand: a vertical bar between x 17.02 and 19.02 with a rounded top near y 9.2, turning
		// out to a tip near (23.5, 24.7).
		path.moveTo(22.66,25.2);
		path.curveTo(22.49,25.2,22.31,25.150002,22.15,25.060001);
		path.lineTo(17.02,21.990002);
		path.lineTo(17.02,10.210002);
		path.curveTo(17.02,9.660002,17.470001,9.210002,18.02,9.210002);
		path.curveTo(18.57,9.210002,19.02,9.660002,19.02,10.210002);
		path.lineTo(19.02,20.86);
		path.lineTo(23.18,23.35);
		path.curveTo(23.65,23.630001,23.81,24.25,23.52,24.720001);
		path.curveTo(23.33,25.03,23.0,25.210001,22.66,25.210001);
		path.closePath();
		g2d.setPaint(bEnabled? baseIconColor : disabledIconColor);
		g2d.fill(path);
		
		path = new GeneralPath();
		// Band between radii of about 15 and 17 around (18.03, 20), open at the upper right, with
		// the arrowhead at its right end.
		path.moveTo(39.11,22.91);
		path.lineTo(37.58,24.21);
		path.lineTo(34.99,21.16);
		path.curveTo(34.390003,29.99,27.020002,37.0,18.030003,37.0);
		path.curveTo(9.040003,37.0,1.03,29.37,1.03,20.0);
		path.curveTo(1.03,10.629999,8.66,3.0,18.03,3.0);
		path.curveTo(22.210001,3.0,26.220001,4.5299997,29.34,7.3);
		path.lineTo(28.01,8.8);
		path.curveTo(25.26,6.3500004,21.71,5.0,18.03,5.0);
		path.curveTo(9.76,5.0,3.0300007,11.73,3.0300007,20.0);
		path.curveTo(3.0300007,28.27,9.76,35.0,18.03,35.0);
		path.curveTo(26.300001,35.0,32.48,28.81,32.99,21.0);
		path.lineTo(29.95,23.59);
		path.lineTo(28.650002,22.07);
		path.lineTo(33.54,17.91);
		path.curveTo(33.96,17.55,34.58,17.6,34.95,18.02);
		path.lineTo(39.11,22.91);
		path.closePath();
		// No setPaint comes before this fill, so the band reuses the paint chosen for the hand;
		// changing that line recolours both shapes.
		g2d.fill(path);
		
		g2d.setTransform(lststates.pop());
	}
}
