package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.ops.EndMarkedContentOp;

/**
 * EMC: closes a marked-content sequence. Marking changes nothing that is drawn.
 */
public class EndMarkedContentOperation extends Operation implements EndMarkedContentOp {

	@Override
	public void render(RenderContext canvas) {
	}
}
