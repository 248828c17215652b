package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * The stroke alpha of an ExtGState (CA).
 */
public class StrokeAlphaOperation extends Operation {

	private float alpha;

	public StrokeAlphaOperation(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.setStrokeAlpha(alpha);
	}
}
