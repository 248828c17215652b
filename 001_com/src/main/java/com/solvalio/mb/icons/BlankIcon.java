/*
 * Icon with an empty glyph: paintGlyph saves the incoming transform, applies a scale and offset,
 * and restores the saved transform before any drawing. Nothing is painted, and the transform ends
 * as it was received.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class BlankIcon extends BaseIcon {

	public BlankIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<>();
		AffineTransform origxform = g2d.getTransform();
		stack.push(origxform);
		
		AffineTransform mat = new AffineTransform(1.0E-01f, 0f, 0f, 
											1.0E-01f, 0f, -3.2e+02f); 
		g2d.transform(mat);
		g2d.setTransform(stack.pop());
	}

}
