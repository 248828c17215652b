package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

import java.awt.geom.GeneralPath;

/**
 * W or W*: intersects the clip with a path given in page space, by the nonzero or the even-odd
 * rule.
 */
public class ClipPathOperation extends Operation {

	private GeneralPath path;

	public ClipPathOperation(GeneralPath path, String clipMode) {
		this.path = new GeneralPath(path);
		this.path.setWindingRule("W*".equals(clipMode) ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO); //$NON-NLS-1$
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.graphics.clip(path);
	}
}
