package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.ops.BeginMarkedContentOp;
import com.solvalio.render.context.GraphicsState;

/**
 * BMC: opens a marked-content sequence. Marking changes nothing that is drawn.
 */
public class BeginMarkedContentOperation extends Operation implements BeginMarkedContentOp {

	public BeginMarkedContentOperation(String tag, GraphicsState state) {
	}

	@Override
	public void render(RenderContext canvas) {
	}
}
