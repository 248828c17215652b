/*
 * Paints a stepped glyph: a white shape with staircase edges and a black band one grid step wide
 * around it on every side but the bottom. paintGlyph draws in coordinates from 0 to 10240 scaled
 * by 0.1, keeping the caller's transform on a local stack and restoring it at the end.
 * getChunkSize overrides a ProgressBuffer value with a constant. The constructor stores the pixel
 * size in the inherited size field after the superclass constructor runs.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StepPatternIcon extends ProgressBuffer {

	/**
	 * Returns a fixed 10240, the same number as the largest coordinate used by the paths in
	 * paintGlyph.
	 */
	@Override
	protected int getChunkSize() {
		return 10240;
	}

	/**
	 * size is set after the ProgressBuffer constructor has finished, so szIn is the value that
	 * stands.
	 */
	public StepPatternIcon(int szIn) {
		super();
		size = szIn;
	}

	/**
	 * Colors are fixed here rather than taken from getters. White is painted first, then black;
	 * the band's inner edge follows the white shape's boundary vertex for vertex, so the two meet
	 * along shared edges.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean darkBg) {
		GeneralPath currentPath;
		// Save the original transform
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// The LinkedList acts as a stack: push saves the caller's transform, and the pop at the
		// end restores it, so the scale below does not reach the caller.
		transforms.push(g2d.getTransform());
		
		// Scale coordinates down by a factor of 10
		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));

		// Draw the white fill
		currentPath = new GeneralPath();
		// Every coordinate is a multiple of 640, so the shape sits on a 16 by 16 grid over 0 to
		// 10240. After the 0.1 scale, which g2d.transform combines with any transform already
		// present, each step is 64 units and the glyph spans 1024 by 1024. The outline starts and
		// ends on the bottom edge at y 10240, between x 3840 and 7680.
		currentPath.moveTo(3840.f, 10240.f);
		currentPath.lineTo(3840.f, 8960.f);
		currentPath.lineTo(3200.f, 8960.f);
		currentPath.lineTo(3200.f, 8320.f);
		currentPath.lineTo(2560.f, 8320.f);
		currentPath.lineTo(2560.f, 7680.f);
		currentPath.lineTo(1920.f, 7680.f);
		currentPath.lineTo(1920.f, 6400.f);
		currentPath.lineTo(1280.f, 6400.f);
		currentPath.lineTo(1280.f, 5760.f);
		currentPath.lineTo(640.f, 5760.f);
		currentPath.lineTo(640.f, 4480.f);
		currentPath.lineTo(1920.f, 4480.f);
		currentPath.lineTo(1920.f, 5120.f);
		currentPath.lineTo(2560.f, 5120.f);
		currentPath.lineTo(2560.f, 5760.f);
		currentPath.lineTo(3200.f, 5760.f);
		currentPath.lineTo(3200.f, 3840.f);
		currentPath.lineTo(2560.f, 3840.f);
		currentPath.lineTo(2560.f, 2560.f);
		currentPath.lineTo(1920.f, 2560.f);
		currentPath.lineTo(1920.f, 1280.f);
		currentPath.lineTo(3200.f, 1280.f);
		currentPath.lineTo(3200.f, 2560.f);
		currentPath.lineTo(3840.f, 2560.f);
		currentPath.lineTo(3840.f, 3840.f);
		currentPath.lineTo(4480.f, 3840.f);
		currentPath.lineTo(4480.f, 640.f);
		currentPath.lineTo(5760.f, 640.f);
		currentPath.lineTo(5760.f, 3840.f);
		currentPath.lineTo(6400.f, 3840.f);
		currentPath.lineTo(6400.f, 1280.f);
		currentPath.lineTo(7680.f, 1280.f);
		currentPath.lineTo(7680.f, 4480.f);
		currentPath.lineTo(8320.f, 4480.f);
		currentPath.lineTo(8320.f, 3200.f);
		currentPath.lineTo(8960.f, 3200.f);
		currentPath.lineTo(8960.f, 2560.f);
		currentPath.lineTo(9600.f, 2560.f);
		currentPath.lineTo(9600.f, 5120.f);
		currentPath.lineTo(8960.f, 5120.f);
		currentPath.lineTo(8960.f, 7040.f);
		currentPath.lineTo(8320.f, 7040.f);
		currentPath.lineTo(8320.f, 8320.f);
		currentPath.lineTo(7680.f, 8320.f);
		currentPath.lineTo(7680.f, 10240.f);
		currentPath.closePath();

		// Filled on its own so the band drawn next only has to cover the border.
		g2d.setPaint(Color.WHITE);
		g2d.fill(currentPath);

		// Draw the black outline around the fill
		currentPath = new GeneralPath();
		// The first part repeats the white outline up to (7680, 10240). From there the path steps
		// out by one 640 cell and walks the outer edge back the other way to (3200, 10240), so
		// closing it gives a band 640 wide rather than a solid area.
		currentPath.moveTo(3840.f, 10240.f);
		currentPath.lineTo(3840.f, 8960.f);
		currentPath.lineTo(3200.f, 8960.f);
		currentPath.lineTo(3200.f, 8320.f);
		currentPath.lineTo(2560.f, 8320.f);
		currentPath.lineTo(2560.f, 7680.f);
		currentPath.lineTo(1920.f, 7680.f);
		currentPath.lineTo(1920.f, 6400.f);
		currentPath.lineTo(1280.f, 6400.f);
		currentPath.lineTo(1280.f, 5760.f);
		currentPath.lineTo(640.f, 5760.f);
		currentPath.lineTo(640.f, 4480.f);
		currentPath.lineTo(1920.f, 4480.f);
		currentPath.lineTo(1920.f, 5120.f);
		currentPath.lineTo(2560.f, 5120.f);
		currentPath.lineTo(2560.f, 5760.f);
		currentPath.lineTo(3200.f, 5760.f);
		currentPath.lineTo(3200.f, 3840.f);
		currentPath.lineTo(2560.f, 3840.f);
		currentPath.lineTo(2560.f, 2560.f);
		currentPath.lineTo(1920.f, 2560.f);
		currentPath.lineTo(1920.f, 1280.f);
		currentPath.lineTo(3200.f, 1280.f);
		currentPath.lineTo(3200.f, 2560.f);
		currentPath.lineTo(3840.f, 2560.f);
		currentPath.lineTo(3840.f, 3840.f);
		currentPath.lineTo(4480.f, 3840.f);
		currentPath.lineTo(4480.f, 640.f);
		currentPath.lineTo(5760.f, 640.f);
		currentPath.lineTo(5760.f, 3840.f);
		currentPath.lineTo(6400.f, 3840.f);
		currentPath.lineTo(6400.f, 1280.f);
		currentPath.lineTo(7680.f, 1280.f);
		currentPath.lineTo(7680.f, 4480.f);
		currentPath.lineTo(8320.f, 4480.f);
		currentPath.lineTo(8320.f, 3200.f);
		currentPath.lineTo(8960.f, 3200.f);
		currentPath.lineTo(8960.f, 2560.f);
		currentPath.lineTo(9600.f, 2560.f);
		currentPath.lineTo(9600.f, 5120.f);
		currentPath.lineTo(8960.f, 5120.f);
		currentPath.lineTo(8960.f, 7040.f);
		currentPath.lineTo(8320.f, 7040.f);
		currentPath.lineTo(8320.f, 8320.f);
		currentPath.lineTo(7680.f, 8320.f);
		currentPath.lineTo(7680.f, 10240.f);
		currentPath.lineTo(8320.f, 10240.f);
		currentPath.lineTo(8320.f, 8320.f);
		currentPath.lineTo(8960.f, 8320.f);
		currentPath.lineTo(8960.f, 7040.f);
		currentPath.lineTo(9600.f, 7040.f);
		currentPath.lineTo(9600.f, 5120.f);
		currentPath.lineTo(10240.f, 5120.f);
		currentPath.lineTo(10240.f, 2560.f);
		currentPath.lineTo(9600.f, 2560.f);
		currentPath.lineTo(9600.f, 1920.f);
		currentPath.lineTo(8960.f, 1920.f);
		currentPath.lineTo(8960.f, 2560.f);
		currentPath.lineTo(8320.f, 2560.f);
		currentPath.lineTo(8320.f, 1280.f);
		currentPath.lineTo(7680.f, 1280.f);
		currentPath.lineTo(7680.f, 640.f);
		currentPath.lineTo(5760.f, 640.f);
		currentPath.lineTo(5760.f, 0.f);
		currentPath.lineTo(4480.f, 0.f);
		currentPath.lineTo(4480.f, 640.f);
		currentPath.lineTo(3840.f, 640.f);
		currentPath.lineTo(3840.f, 1280.f);
		currentPath.lineTo(3200.f, 1280.f);
		currentPath.lineTo(3200.f, 640.f);
		currentPath.lineTo(1920.f, 640.f);
		currentPath.lineTo(1920.f, 1280.f);
		currentPath.lineTo(1280.f, 1280.f);
		currentPath.lineTo(1280.f, 2560.f);
		currentPath.lineTo(1920.f, 2560.f);
		currentPath.lineTo(1920.f, 3840.f);
		currentPath.lineTo(2560.f, 3840.f);
		currentPath.lineTo(2560.f, 4480.f);
		currentPath.lineTo(1920.f, 4480.f);
		currentPath.lineTo(1920.f, 3840.f);
		currentPath.lineTo(640.f, 3840.f);
		currentPath.lineTo(640.f, 4480.f);
		currentPath.lineTo(0.f, 4480.f);
		currentPath.lineTo(0.f, 5760.f);
		currentPath.lineTo(640.f, 5760.f);
		currentPath.lineTo(640.f, 6400.f);
		currentPath.lineTo(1280.f, 6400.f);
		currentPath.lineTo(1280.f, 7680.f);
		currentPath.lineTo(1920.f, 7680.f);
		currentPath.lineTo(1920.f, 8320.f);
		currentPath.lineTo(2560.f, 8320.f);
		currentPath.lineTo(2560.f, 8960.f);
		currentPath.lineTo(3200.f, 8960.f);
		currentPath.lineTo(3200.f, 10240.f);
		currentPath.closePath();

		// The band is filled as a shape rather than stroked, so its width comes from the geometry,
		// 640 units or 64 after scaling, and does not depend on any stroke set on g2d.
		g2d.setPaint(Color.BLACK);
		g2d.fill(currentPath);

		// setTransform replaces rather than combines, so g2d ends with exactly the transform that
		// was pushed at the start.
		g2d.setTransform(transforms.pop());
	}
}
