/*
 * Makes an AWT color usable as a paint target: each paint method sets this color on the render
 * context's graphics, then fills or draws.
 */
package com.solvalio.pdf.render;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

public class SolidColor extends Color implements PaintTarget {
	public static SolidColor RED = new SolidColor(0xFFFF0000);
	public static SolidColor BLACK = new SolidColor(0xFF000000);

	public SolidColor(int rgb) {
		super(rgb, true);
	}

	public SolidColor(float r, float g, float b) {
		// Each float from 0 to 1 becomes 0 to 255, rounded half up, so 0.5 gives 128; the result
		// is opaque, and values outside 0 to 1 make Color throw.
		super((int) (r * 255 + 0.5), (int) (g * 255 + 0.5), (int) (b * 255 + 0.5));
	}

	@Override
	public void fillShape(RenderContext rc, Shape shape, AffineTransform clip) {
		rc.graphics.setColor(this);
		rc.graphics.fill(shape);
	}

	@Override
	public void drawShape(RenderContext rc, Shape shape, AffineTransform clip) {
		rc.graphics.setColor(this);
		rc.graphics.draw(shape);
	}

	@Override
	public void fillGlyphs(RenderContext cx, GlyphVector glyphs, float horDisp, float vertDisp) {
		cx.graphics.setColor(this);
		cx.graphics.fill(glyphs.getOutline(horDisp, vertDisp));
	}
	
	@Override
	public Color getColor() {
		return this;
	}
}
