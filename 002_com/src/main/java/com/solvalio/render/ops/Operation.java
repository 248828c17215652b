package com.solvalio.render.ops;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.paint.ops.RenderOp;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.ops.ContentOp;

/**
 * One step of a parsed content stream, replayed in order on a render context to draw the page.
 * Content listings know it as a ContentOp and appearance renderers as a RenderOp.
 */
public abstract class Operation implements ContentOp, RenderOp {

	@Override
	public abstract void render(RenderContext canvas);

	/**
	 * Content in hidden optional content is not drawn; content outside any is.
	 */
	protected static boolean isHidden(OptionalContent optionalContent) {
		return optionalContent != null && !optionalContent.isVisible();
	}
}
