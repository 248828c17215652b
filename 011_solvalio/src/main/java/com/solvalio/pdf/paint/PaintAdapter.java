package com.solvalio.pdf.paint;

import com.solvalio.pdf.render.RenderContext;

import java.awt.Graphics2D;

/**
 * A render context over the Graphics2D an annotation is painted with.
 */
public class PaintAdapter extends RenderContext {

	public PaintAdapter(Graphics2D graphics) {
		super(graphics);
	}
}
