package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * The blend mode of an ExtGState (BM).
 */
public class BlendModeOperation extends Operation {

	private String mode;

	public BlendModeOperation(String mode) {
		this.mode = mode;
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.setBlendMode(mode);
	}
}
