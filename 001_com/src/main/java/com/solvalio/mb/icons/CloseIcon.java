/*
 * Draws one closed outline, filled white and stroked black, in a space scaled down tenfold. The
 * outline is a diagonal shaft running from the upper left to a right-angled head at the
 * lower-right corner, with y growing downward. The incoming transform is pushed before scaling and
 * popped afterward, which restores the caller's coordinates.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CloseIcon extends ProgressBuffer {
	public CloseIcon (int imageDim) {
		size = imageDim;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean scaleImage) {
		LinkedList<AffineTransform> transformQ = new LinkedList<>();
		transformQ.push(g2d.getTransform());
		// The outline spans about 1298 to 8320, which the 0.1 scale maps to roughly 130 to 832
		// units. For example, the corner point (8320, 8000) lands at (832, 800).
		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		GeneralPath xshape = new GeneralPath();
		xshape.moveTo(2713.0f, 6400.0f);
		xshape.lineTo(5043.0f, 6400.0f);
		xshape.lineTo(1422.0f, 2780.0f);
		xshape.curveTo(1298.0f, 2655.0f, 1298.0f, 2452.0f, 1422.0f, 2327.0f);
		xshape.lineTo(2327.0f, 1422.0f);
		xshape.curveTo(2452.0f, 1298.0f, 2655.0f, 1298.0f, 2780.0f, 1422.0f);
		xshape.lineTo(6400.0f, 5043.0f);
		xshape.lineTo(6400.0f, 2714.0f);
		xshape.curveTo(6400.0f, 2647.0f, 6438.0f, 2591.0f, 6499.0f, 2566.0f);
		xshape.curveTo(6560.0f, 2540.0f, 6627.0f, 2554.0f, 6673.0f, 2600.0f);
		xshape.lineTo(8133.0f, 4060.0f);
		xshape.curveTo(8257.0f, 4184.0f, 8320.0f, 4336.0f, 8320.0f, 4512.0f);
		xshape.lineTo(8320.0f, 8000.0f);
		xshape.curveTo(8320.0f, 8176.0f, 8176.0f, 8320.0f, 8000.0f, 8320.0f);
		xshape.lineTo(4512.0f, 8320.0f);
		xshape.curveTo(4336.0f, 8320.0f, 4184.0f, 8257.0f, 4060.0f, 8133.0f);
		xshape.lineTo(2600.0f, 6673.0f);
		xshape.curveTo(2554.0f, 6627.0f, 2540.0f, 6560.0f, 2566.0f, 6499.0f);
		xshape.curveTo(2591.0f, 6438.0f, 2647.0f, 6400.0f, 2713.0f, 6400.0f);
		xshape.closePath();
		
		g2d.setPaint(Color.WHITE);
		g2d.fill(xshape);
		g2d.setPaint(Color.BLACK);
		// Stroking after filling keeps the black edge over the white interior. The current
		// stroke's width is shrunk by the same 0.1 scale.
		g2d.draw(xshape);
		g2d.setTransform(transformQ.pop());
	}
	
	/**
	 * This value is fixed for every instance and does not depend on the imageDim passed to the
	 * constructor.
	 */
	@Override
	protected int getChunkSize() {
		return 10240;
	}
}
