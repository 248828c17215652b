package com.solvalio.pdf.render.ops;

import com.solvalio.pdf.render.RenderContext;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A clip of the content list: what is drawn after it is cut to its shape.
 */
public class ClipOp extends PaintOp {

	private Shape clip;

	public ClipOp(GeneralPath clip) {
		this.clip = clip;
	}

	public void setClip(Shape clip) {
		this.clip = clip;
	}

	@Override
	public void render(RenderContext canvas) {
		if (clip != null)
			canvas.graphics.clip(clip);
	}
}
