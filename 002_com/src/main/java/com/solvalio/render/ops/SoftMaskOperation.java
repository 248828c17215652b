package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.transparency.SoftMask;

/**
 * The soft mask of an ExtGState (SMask); null for None.
 */
public class SoftMaskOperation extends Operation {

	private SoftMask mask;

	public SoftMaskOperation(SoftMask mask) {
		this.mask = mask;
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.setSoftMask(mask);
	}
}
