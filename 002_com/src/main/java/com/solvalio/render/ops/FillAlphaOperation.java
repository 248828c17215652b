package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * The fill alpha of an ExtGState (ca).
 */
public class FillAlphaOperation extends Operation {

	private float alpha;

	public FillAlphaOperation(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.setFillAlpha(alpha);
	}
}
