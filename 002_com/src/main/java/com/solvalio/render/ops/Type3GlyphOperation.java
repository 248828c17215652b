package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

import java.awt.geom.Rectangle2D;

/**
 * d0 or d1 in a Type 3 glyph procedure: the glyph's advance width and, for d1, its bounding box.
 * It sets metrics only and draws nothing.
 */
public class Type3GlyphOperation extends Operation {

	private double width;
	private Rectangle2D bounds;

	public Type3GlyphOperation(double width) {
		this.width = width;
	}

	public Type3GlyphOperation(double width, Rectangle2D bounds) {
		this.width = width;
		this.bounds = bounds;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * @return the glyph bounding box, or null for d0.
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public void render(RenderContext canvas) {
	}
}
