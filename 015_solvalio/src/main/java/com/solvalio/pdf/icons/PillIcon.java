/*
 * Paints a capsule split into two separate halves, each an arch-shaped band drawn as one closed
 * path. paintGlyph saves the caller's transform, scales by one tenth, fills the upper and then the
 * lower half, and restores the transform.
 */
package com.solvalio.pdf.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PillIcon extends BaseIcon {
	public PillIcon(int inSize) {
		this.size = inSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D inG2d, boolean inDrawColors) {
		LinkedList<AffineTransform> llt = new LinkedList<AffineTransform>();
		llt.push(inG2d.getTransform());

		// With this scale, the path's x range of 3158.6 to 6999.6 becomes about 315.9 to 700.0.
		inG2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// The outline runs down the left leg, up the inner wall and arch, down the right leg, then
		// back over the outer arch.
		GeneralPath gen = new GeneralPath();
		gen.moveTo(3158.623, 1640.8804);
		gen.lineTo(3158.623, 2920.7437);
		gen.curveTo(3159.33, 3574.8174, 3555.31, 4139.089, 4119.581, 4386.576);
		gen.lineTo(4118.874, 1640.8806);
		gen.curveTo(4119.581, 1289.4485, 4408.0806, 1000.9489, 4758.8057, 1000.9489);
		gen.lineTo(5399.4443, 1000.9489);
		gen.curveTo(5750.1694, 1000.9489, 6038.669, 1289.4485, 6039.376, 1640.8806);
		gen.lineTo(6038.669, 4386.576);
		gen.curveTo(6602.94, 4139.089, 6998.92, 3574.8176, 6999.627, 2920.7437);
		gen.lineTo(6999.627, 1640.8804);
		gen.curveTo(6998.92, 759.1182, 6280.4995, 40.69771, 5399.4443, 40.69771);
		gen.lineTo(4758.8057, 40.69771);
		gen.curveTo(3877.7507, 40.69771, 3158.623, 759.8253, 3158.623, 1640.8805);
		gen.closePath();

		// This fixed gray paint is also used for the lower half.
		inG2d.setPaint(Color.GRAY);
		inG2d.fill(gen);

		// The lower half mirrors the upper one across the empty gap between y 4386 and y 5875.
		gen = new GeneralPath();
		gen.moveTo(3159.33, 7340.653);
		gen.lineTo(3159.33, 8620.516);
		gen.curveTo(3158.623, 9502.277, 3877.7505, 10221.405, 4759.5127, 10220.698);
		gen.lineTo(5398.7373, 10220.698);
		gen.curveTo(6280.4995, 10221.405, 6999.627, 9502.277, 6998.92, 8620.516);
		gen.lineTo(6998.92, 7340.653);
		gen.curveTo(6998.92, 6687.286, 6603.6475, 6122.3076, 6039.376, 5874.8203);
		gen.lineTo(6039.376, 8621.223);
		gen.curveTo(6039.376, 8971.947, 5750.1694, 9261.154, 5399.4443, 9261.154);
		gen.lineTo(4758.8057, 9261.154);
		gen.curveTo(4408.0806, 9261.154, 4118.874, 8971.947, 4118.874, 8621.223);
		gen.lineTo(4118.874, 5874.8203);
		gen.curveTo(3554.6028, 6122.3076, 3159.33, 6687.286, 3159.33, 7340.6523);
		gen.closePath();

		inG2d.fill(gen);

		// Restoring the transform keeps the caller's later drawing unscaled.
		inG2d.setTransform(llt.pop());
	}
}
