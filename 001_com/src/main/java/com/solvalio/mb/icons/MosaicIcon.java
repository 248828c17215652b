/*
 * Paints a fixed black-and-white glyph at a 0.1 scale. It has four black bars reaching inward from
 * the sides of a 9600-unit grid, then a black rectangle, then a smaller white rectangle on top.
 * The colours are constant, so the enabled flag does not change the drawing.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class MosaicIcon extends ProgressBuffer {
	@Override
	protected int getChunkSize() {
		// 9600 equals the largest coordinate used by the paths below.
		return 9600;
	}
	
	public MosaicIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2.getTransform());
		// Shrinks the 9600-unit design grid to 960 units.
		g2.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0, 0));
		GeneralPath gp = new GeneralPath();
		gp.moveTo(0.0, 4480.0);
		gp.lineTo(1920.0, 4480.0);
		gp.lineTo(1920.0, 5120.0);
		gp.lineTo(0.0, 5120.0);
		gp.closePath();
		gp.moveTo(4480.0, 640.0);
		gp.lineTo(5120.0, 640.0);
		gp.lineTo(5120.0, 2560.0);
		gp.lineTo(4480.0, 2560.0);
		gp.closePath();
		gp.moveTo(7680.0, 4480.0);
		gp.lineTo(9600.0, 4480.0);
		gp.lineTo(9600.0, 5120.0);
		gp.lineTo(7680.0, 5120.0);
		gp.closePath();
		gp.moveTo(4480.0, 7680.0);
		gp.lineTo(5120.0, 7680.0);
		gp.lineTo(5120.0, 9600.0);
		gp.lineTo(4480.0, 9600.0);
		gp.closePath();
		g2.setPaint(Color.BLACK);
		g2.fill(gp);
		
		GeneralPath gp0 = new GeneralPath();
		gp0.moveTo(2560.0, 3200.0);
		gp0.lineTo(7040.0, 3200.0);
		gp0.lineTo(7040.0, 7040.0);
		gp0.lineTo(2560.0, 7040.0);
		gp0.closePath();
		g2.fill(gp0);
		
		GeneralPath gp1 = new GeneralPath();
		gp1.moveTo(3200.0, 3840.0);
		gp1.lineTo(6400.0, 3840.0);
		gp1.lineTo(6400.0, 6400.0);
		gp1.lineTo(3200.0, 6400.0);
		gp1.closePath();
		// The white rectangle sits 640 units inside the black one on every side, leaving a black
		// frame. It must be filled after the black rectangle, or it would be covered.
		g2.setPaint(Color.WHITE);
		g2.fill(gp1);
		
		g2.setTransform(transformStack.pop());
	}
}
