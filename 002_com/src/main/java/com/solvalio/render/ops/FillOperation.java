package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

import java.awt.Paint;

/**
 * Sets the fill paint. A null paint, left by a missing pattern, paints nothing.
 */
public class FillOperation extends Operation {

	private Paint paint;

	public FillOperation(Paint paint) {
		this.paint = paint;
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.setFillPaint(paint);
	}
}
