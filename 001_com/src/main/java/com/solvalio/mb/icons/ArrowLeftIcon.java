/*
 * Draws a left-pointing arrow as one closed outline, filled white and then stroked black, in a
 * coordinate space scaled down tenfold. The caller's transform is saved before the scale is
 * applied and restored at the end. Drawing on the same Graphics2D afterward therefore sees the
 * original coordinates.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArrowLeftIcon extends ProgressBuffer {
	public ArrowLeftIcon (int size) {
		this.size = size;
	}
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean scaleImage) {
		LinkedList<AffineTransform> transformQ = new LinkedList<>();
		transformQ.push(g2d.getTransform());
		// The path coordinates run from about 598 to 9611, so after the 0.1 scale the arrow spans
		// roughly 60 to 961 units. For example, the shaft's right end at x 9611 lands at 961.1.
		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(5818.0f, 2502.0f);
		arrow.lineTo(4171.0f, 4149.0f);
		arrow.lineTo(9291.0f, 4149.0f);
		arrow.curveTo(9467.0f, 4149.0f, 9611.0f, 4293.0f, 9611.0f, 4469.0f);
		arrow.lineTo(9611.0f, 5749.0f);
		arrow.curveTo(9611.0f, 5925.0f, 9467.0f, 6069.0f, 9291.0f, 6069.0f);
		arrow.lineTo(4171.0f, 6069.0f);
		arrow.lineTo(5818.0f, 7716.0f);
		arrow.curveTo(5865.0f, 7762.0f, 5878.0f, 7829.0f, 5853.0f, 7890.0f);
		arrow.curveTo(5827.0f, 7951.0f, 5771.0f, 7989.0f, 5705.0f, 7989.0f);
		arrow.lineTo(3641.0f, 7989.0f);
		arrow.curveTo(3465.0f, 7989.0f, 3313.0f, 7926.0f, 3189.0f, 7801.0f);
		arrow.lineTo(722.0f, 5335.0f);
		arrow.curveTo(598.0f, 5211.0f, 598.0f, 5007.0f, 722.0f, 4883.0f);
		arrow.lineTo(3189.0f, 2416.0f);
		arrow.curveTo(3313.0f, 2292.0f, 3465.0f, 2229.0f, 3641.0f, 2229.0f);
		arrow.lineTo(5705.0f, 2229.0f);
		arrow.curveTo(5771.0f, 2229.0f, 5827.0f, 2267.0f, 5853.0f, 2328.0f);
		arrow.curveTo(5878.0f, 2389.0f, 5865.0f, 2455.0f, 5818.0f, 2502.0f);
		arrow.closePath();

		g2d.setPaint(Color.WHITE);
		g2d.fill(arrow);
		g2d.setPaint(Color.BLACK);
		// The outline is drawn after the fill so it sits on top. It uses whatever stroke is
		// already set, and that stroke is scaled too: a stroke one unit wide comes out a tenth of
		// a unit wide in the caller's space.
		g2d.draw(arrow);
		// Only the transform is put back here, so the paint is still black after the method
		// returns.
		g2d.setTransform(transformQ.pop());
	}
	/**
	 * Returns the same fixed value for every instance, whatever size was passed in.
	 */
	@Override
	protected int getChunkSize() {
		return 10240;
	}
}
