package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.shading.ShadingData;

/**
 * sh: paints a shading over the current clip.
 */
public class ShadingOperation extends Operation {

	private ShadingData shading;

	public ShadingOperation(ShadingData shading) {
		this.shading = shading;
	}

	@Override
	public void render(RenderContext canvas) {
		shading.paint(canvas);
	}
}
