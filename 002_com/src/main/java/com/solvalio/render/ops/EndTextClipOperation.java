package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * ET of a text object shown in a clipping render mode: the text shown becomes part of the clip.
 */
public class EndTextClipOperation extends Operation {

	@Override
	public void render(RenderContext canvas) {
		canvas.endText();
		canvas.clipToText();
	}
}
