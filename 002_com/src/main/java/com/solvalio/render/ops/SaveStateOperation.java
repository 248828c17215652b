package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * q: saves the drawing state.
 */
public class SaveStateOperation extends Operation {

	@Override
	public void render(RenderContext canvas) {
		canvas.save();
	}
}
