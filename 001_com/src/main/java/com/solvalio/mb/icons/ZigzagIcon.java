/*
 * Paints a fixed two-colour stepped glyph: a white filled silhouette, then a black band that runs
 * around its edge. Both shapes are built from axis-aligned steps on a grid scaled by 0.1, and the
 * caller's transform is restored at the end. The colours are hard-coded, so neither mouseOver nor
 * any inherited colour field changes the result. getChunkSize overrides a superclass hook with a
 * constant.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ZigzagIcon extends ProgressBuffer {

	@Override
	protected int getChunkSize() {
		return 10240;
	}
	
	/**
	 * Sets only size; no colour is set because both fills use fixed colours.
	 */
	public ZigzagIcon(int iSize) {
		size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean mouseOver) {
		// Saved so the scale below is undone at the end and the caller keeps its own transform.
		LinkedList<AffineTransform> graphicsStack = new LinkedList<AffineTransform>();
		graphicsStack.push(g2d.getTransform());
		
		// 0.1 times the 10240-unit coordinate range gives 1024 device units, so the bottom edge at
		// y 10240 lands at 1024.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		GeneralPath path = new GeneralPath();
		// The white interior is one closed staircase outline with every coordinate a multiple of
		// 640. It rises from the bottom edge at y 10240 to a top at y 1280.
		path.moveTo(3840.0, 10240.0);
		path.lineTo(3840.0, 8960.0);
		path.lineTo(3200.0, 8960.0);
		path.lineTo(3200.0, 8320.0);
		path.lineTo(2560.0, 8320.0);
		path.lineTo(2560.0, 7680.0);
		path.lineTo(1920.0, 7680.0);
		path.lineTo(1920.0, 6400.0);
		path.lineTo(1280.0, 6400.0);
		path.lineTo(1280.0, 5760.0);
		path.lineTo(640.0, 5760.0);
		path.lineTo(640.0, 4480.0);
		path.lineTo(1920.0, 4480.0);
		path.lineTo(1920.0, 5120.0);
		path.lineTo(2560.0, 5120.0);
		path.lineTo(2560.0, 5760.0);
		path.lineTo(3200.0, 5760.0);
		path.lineTo(3200.0, 1280.0);
		path.lineTo(4480.0, 1280.0);
		path.lineTo(4480.0, 5120.0);
		path.lineTo(5120.0, 5120.0);
		path.lineTo(5120.0, 3840.0);
		path.lineTo(6400.0, 3840.0);
		path.lineTo(6400.0, 4480.0);
		path.lineTo(7040.0, 4480.0);
		path.lineTo(7040.0, 3840.0);
		path.lineTo(7680.0, 3840.0);
		path.lineTo(7680.0, 5120.0);
		path.lineTo(8320.0, 5120.0);
		path.lineTo(8320.0, 4480.0);
		path.lineTo(8960.0, 4480.0);
		path.lineTo(8960.0, 7040.0);
		path.lineTo(8320.0, 7040.0);
		path.lineTo(8320.0, 8320.0);
		path.lineTo(7680.0, 8320.0);
		path.lineTo(7680.0, 10240.0);
		path.closePath();
		g2d.setPaint(Color.WHITE);
		g2d.fill(path);
		
		// The black band's first half repeats the white outline vertex for vertex up to (7680,
		// 10240). It then walks back one 640-unit step further out and closes at the start. For
		// example, the left side moves from x 640 out to 0, and the top from y 1280 up to 640. The
		// result is a band 640 units thick that meets the white shape along their shared outline
		// instead of covering it.
		path = new GeneralPath();
		path.moveTo(3840.0, 10240.0);
		path.lineTo(3840.0, 8960.0);
		path.lineTo(3200.0, 8960.0);
		path.lineTo(3200.0, 8320.0);
		path.lineTo(2560.0, 8320.0);
		path.lineTo(2560.0, 7680.0);
		path.lineTo(1920.0, 7680.0);
		path.lineTo(1920.0, 6400.0);
		path.lineTo(1280.0, 6400.0);
		path.lineTo(1280.0, 5760.0);
		path.lineTo(640.0, 5760.0);
		path.lineTo(640.0, 4480.0);
		path.lineTo(1920.0, 4480.0);
		path.lineTo(1920.0, 5120.0);
		path.lineTo(2560.0, 5120.0);
		path.lineTo(2560.0, 5760.0);
		path.lineTo(3200.0, 5760.0);
		path.lineTo(3200.0, 1280.0);
		path.lineTo(4480.0, 1280.0);
		path.lineTo(4480.0, 5120.0);
		path.lineTo(5120.0, 5120.0);
		path.lineTo(5120.0, 3840.0);
		path.lineTo(6400.0, 3840.0);
		path.lineTo(6400.0, 4480.0);
		path.lineTo(7040.0, 4480.0);
		path.lineTo(7040.0, 3840.0);
		path.lineTo(7680.0, 3840.0);
		path.lineTo(7680.0, 5120.0);
		path.lineTo(8320.0, 5120.0);
		path.lineTo(8320.0, 4480.0);
		path.lineTo(8960.0, 4480.0);
		path.lineTo(8960.0, 7040.0);
		path.lineTo(8320.0, 7040.0);
		path.lineTo(8320.0, 8320.0);
		path.lineTo(7680.0, 8320.0);
		path.lineTo(7680.0, 10240.0);
		path.lineTo(8320.0, 10240.0);
		path.lineTo(8320.0, 8320.0);
		path.lineTo(8960.0, 8320.0);
		path.lineTo(8960.0, 7040.0);
		path.lineTo(9600.0, 7040.0);
		path.lineTo(9600.0, 4480.0);
		path.lineTo(8960.0, 4480.0);
		path.lineTo(8960.0, 3840.0);
		path.lineTo(7680.0, 3840.0);
		path.lineTo(7680.0, 3200.0);
		path.lineTo(5120.0, 3200.0);
		path.lineTo(5120.0, 1280.0);
		path.lineTo(4480.0, 1280.0);
		path.lineTo(4480.0, 640.0);
		path.lineTo(3200.0, 640.0);
		path.lineTo(3200.0, 1280.0);
		path.lineTo(2560.0, 1280.0);
		path.lineTo(2560.0, 4480.0);
		path.lineTo(1920.0, 4480.0);
		path.lineTo(1920.0, 3840.0);
		path.lineTo(640.0, 3840.0);
		path.lineTo(640.0, 4480.0);
		path.lineTo(0.0, 4480.0);
		path.lineTo(0.0, 5760.0);
		path.lineTo(640.0, 5760.0);
		path.lineTo(640.0, 6400.0);
		path.lineTo(1280.0, 6400.0);
		path.lineTo(1280.0, 7680.0);
		path.lineTo(1920.0, 7680.0);
		path.lineTo(1920.0, 8320.0);
		path.lineTo(2560.0, 8320.0);
		path.lineTo(2560.0, 8960.0);
		path.lineTo(3200.0, 8960.0);
		path.lineTo(3200.0, 10240.0);
		path.closePath();
		g2d.setPaint(Color.BLACK);
		g2d.fill(path);
		
		g2d.setTransform(graphicsStack.pop());
	}
	
}
