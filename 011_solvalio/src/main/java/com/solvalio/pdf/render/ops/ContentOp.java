package com.solvalio.pdf.render.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * One operation of a parsed content stream.
 */
public interface ContentOp {

	public void render(RenderContext canvas);
}
