package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * Q: goes back to the drawing state saved last.
 */
public class RestoreStateOperation extends Operation {

	@Override
	public void render(RenderContext canvas) {
		canvas.restore();
	}
}
