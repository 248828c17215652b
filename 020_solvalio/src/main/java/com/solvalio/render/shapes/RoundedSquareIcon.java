/*
 * Fills a rounded square with highlightColor when highlight is true and normalPaint otherwise,
 * while the transform is saved, scaled to a tenth and then restored.
 */
package com.solvalio.render.shapes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Filled square icon with rounded corners.
 */
public class RoundedSquareIcon extends ShapeIcon {

	public RoundedSquareIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean highlight) {
		LinkedList<AffineTransform> transQueue = new LinkedList<AffineTransform>();
		transQueue.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f,0f,0f,0.1f,0,0));

		GeneralPath sh0 = new GeneralPath();
		sh0.moveTo(1920 ,1280 );
		sh0.lineTo(8320 ,1280 );
		// Corners have a radius of 640 (1920 down to 1280). Control points sit 353 units from each
		// end, about 0.552 of the radius, the usual cubic approximation of a quarter circle.
		sh0.curveTo(8673 ,1280 ,8960 ,1567 ,8960 ,1920 );  
		sh0.lineTo(8960 ,8320 );
		sh0.curveTo(8960 ,8673 ,8673 ,8960 ,8320 ,8960 );
		sh0.lineTo(1920 ,8960 );
		sh0.curveTo(1567 ,8960 ,1280 ,8673 ,1280 ,8320 );
		sh0.lineTo(1280 ,1920 );
		sh0.curveTo(1280 ,1567 ,1567 ,1280 ,1920 ,1280 );		
		sh0.closePath();

		g2.setPaint(highlight ? highlightColor : normalPaint);
		g2.fill(sh0);
		
		g2.setTransform(transQueue.pop());
	}
}
