/*
 * Strokes a rounded portrait rectangle in the base colour, then four arrows pointing outward from
 * its centre in the accent colour, scaling by 51.2 from a grid of about 0 to 18.5. Both shapes are
 * only drawn, never filled, so the arrows can be open subpaths. The disabled colour replaces both
 * paints.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PanIcon extends BaseIcon {
	public PanIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());
		
		// The bottom edge at 18.5063 becomes about 947.5 units.
		g2.transform(new AffineTransform(51.2f, 0.0f, 0.0f, 51.2f, 0, 0));
		GeneralPath gp = new GeneralPath();
		gp.moveTo(13.2563, 18.5063);
		gp.lineTo(1.70625, 18.5063);
		gp.curveTo(1.12875, 18.5063, 0.65625, 18.0338, 0.65625, 17.4563);
		gp.lineTo(0.65625, 1.70625);
		gp.curveTo(0.65625, 1.12875, 1.12875, 0.65625, 1.70625, 0.65625);
		gp.lineTo(13.2563, 0.65625);
		gp.curveTo(13.8338, 0.65625, 14.3062, 1.12875, 14.3062, 1.70625);
		gp.lineTo(14.3062, 17.4563);
		gp.curveTo(14.3062, 18.0338, 13.8338, 18.5063, 13.2563, 18.5063);
		gp.closePath();
		
		g2.setPaint(enabled ? baseIconColor : disabledIconColor);
		// Width 1.3125 is about 67 units after scaling.
		g2.setStroke(new BasicStroke(1.3125f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f));
		g2.draw(gp);
		
		// Each arrow is three separate segments starting from its tip: two barbs and a shaft. The
		// tips at (2.23, 9.58), (12.73, 9.58), (7.48, 2.23) and (7.48, 16.93) are symmetric about
		// (7.48, 9.58), which is the rectangle's centre.
		gp = new GeneralPath();
		gp.moveTo(4.3312, 11.6814);
		gp.lineTo(2.2312, 9.58144);
		gp.moveTo(2.2312, 9.58144);
		gp.lineTo(4.3312, 7.48144);
		gp.moveTo(2.2312, 9.58144);
		gp.lineTo(6.4312, 9.58144);
		gp.moveTo(10.6312, 11.6814);
		gp.lineTo(12.7312, 9.58144);
		gp.moveTo(12.7312, 9.58144);
		gp.lineTo(10.6312, 7.48144);
		gp.moveTo(12.7312, 9.58144);
		gp.lineTo(8.5312, 9.58144);
		gp.moveTo(9.5812, 4.33145);
		gp.lineTo(7.4812, 2.23145);
		gp.moveTo(7.4812, 2.23145);
		gp.lineTo(5.3812, 4.33145);
		gp.moveTo(7.4812, 2.23145);
		gp.lineTo(7.4812, 6.43145);
		gp.moveTo(5.3812, 14.8314);
		gp.lineTo(7.4812, 16.9314);
		gp.moveTo(7.4812, 16.9314);
		gp.lineTo(9.5812, 14.8314);
		gp.moveTo(7.4812, 16.9314);
		gp.lineTo(7.4812, 12.7314);
		
		g2.setPaint(enabled ? color : disabledIconColor);
		// Round caps and joins give the barbs and shaft ends rounded ends.
		g2.setStroke(new BasicStroke(1.3125f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f));
		g2.draw(gp);
			
		g2.setTransform(transformStack.pop());
	}
}
