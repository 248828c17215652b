package com.solvalio.pdf.paint.ops;

import com.solvalio.pdf.render.RenderContext;

/**
 * A drawing step collected to render an annotation appearance onto a page.
 */
public interface RenderOp {

	public void render(RenderContext canvas);
}
