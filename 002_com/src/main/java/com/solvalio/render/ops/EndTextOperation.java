package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * ET of a text object shown without clipping.
 */
public class EndTextOperation extends Operation {

	@Override
	public void render(RenderContext canvas) {
		canvas.endText();
	}
}
