package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

import java.awt.Paint;

/**
 * Sets the stroke paint. A null paint, left by a missing pattern, paints nothing.
 */
public class StrokeOperation extends Operation {

	private Paint paint;

	public StrokeOperation(Paint paint) {
		this.paint = paint;
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.setStrokePaint(paint);
	}
}
