/*
 * Paints a circular arrow by scaling fixed path coordinates onto the supplied Graphics2D, mirrored
 * horizontally when counterClockwise is set. The direction flag also changes getCacheKey, so each
 * direction reports its own key. There is a single fill, in color or in disabledIconColor when
 * inactive, and the caller's transform is restored afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RotateIcon extends SizedIcon {
	
	private boolean counterClockwise = false;
	
	public RotateIcon(int iSize, boolean counterClockwise) {
		size = iSize;
		this.counterClockwise = counterClockwise;
	}

	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (counterClockwise ? "CCW" : "CW"); 
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());

		AffineTransform factor = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2.transform(factor);

		if (counterClockwise) {
			// Scaling x by -1 after translating by -40 maps x to 40 - x, so the arrowhead edge at
			// x 33.96 lands at 6.04.
			AffineTransform flip = AffineTransform.getScaleInstance(-1.0, 1);
			flip.translate(-40, 0);
			transformStack.push(g2.getTransform());
			g2.transform(flip);
		}

		GeneralPath gp = new GeneralPath();
		 gp.moveTo(20.07, 36.79);
		 gp.curveTo(11.799999, 36.79, 5.0699997, 30.060001, 5.0699997, 21.79);
		 gp.curveTo(5.0699997, 13.52, 11.799999, 6.790001, 20.07, 6.790001);
		 gp.curveTo(24.76, 6.790001, 29.15, 9.02, 31.96, 12.650002);
		 gp.lineTo(31.96, 4.21);
		 gp.lineTo(33.96, 4.21);
		 gp.lineTo(33.96, 15.52);
		 gp.curveTo(33.96, 16.07, 33.51, 16.52, 32.96, 16.52);
		 gp.lineTo(21.649998, 16.52);
		 gp.lineTo(21.649998, 14.52);
		 gp.lineTo(30.849998, 14.52);
		 gp.curveTo(28.46, 10.9800005, 24.409998, 8.780001, 20.07, 8.780001);
		 gp.curveTo(12.9, 8.780001, 7.0699997, 14.610001, 7.0699997, 21.78);
		 gp.curveTo(7.0699997, 28.95, 12.9, 34.78, 20.07, 34.78);
		 gp.curveTo(26.5, 34.78, 32.03, 29.989998, 32.94, 23.64);
		 gp.lineTo(34.92, 23.92);
		 gp.curveTo(33.87, 31.25, 27.489998, 36.78, 20.069998, 36.78);
		 gp.closePath();		 
		
		g2.setPaint(active ? color : disabledIconColor);
		
		g2.fill(gp);

		// getLast returns the transform that was pushed first, the one saved before scaling. That
		// brings back the caller's transform whether one entry or two were pushed.
		g2.setTransform(transformStack.getLast());
	}

}
