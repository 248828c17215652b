/*
 * Draws an X as two diagonal bars, each a thin parallelogram filled separately with the same
 * paint, while the transform is saved, scaled to a tenth and then restored.
 */
package com.solvalio.render.shapes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Diagonal cross icon; when selected it is drawn black, or white if inverted.
 */
public class CrossIcon extends ShapeIcon {
	private boolean inverted = false;
	
	public CrossIcon(int size) {
		this.size = size;
	}
	
	public CrossIcon(int size, boolean inverted) {
		this.size = size;
		this.inverted = inverted;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean selected) {
		LinkedList<AffineTransform> transQueue = new LinkedList<AffineTransform>();
		transQueue.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f,0f,0f,0.1f,0,0));

		GeneralPath sh7 = new GeneralPath();
		// The corners sit 460 units apart on both axes, so each bar is about 650 path units thick,
		// or 65 after the scale.
		sh7.moveTo(2880, 6900);
		sh7.lineTo(6900, 2880);
		sh7.lineTo(7360, 3340);
		sh7.lineTo(3340, 7360);
		sh7.closePath();
		// When selected the paint is white if inverted and black otherwise; when not selected it
		// is normalPaint. sh2 below is filled with this same paint.
		g2.setPaint(selected ? inverted ? Color.WHITE : Color.BLACK : normalPaint);
		g2.fill(sh7);

		GeneralPath sh2 = new GeneralPath();
		sh2.moveTo(2880,3340);
		sh2.lineTo(3340,2880);
		sh2.lineTo(7360,6900);
		sh2.lineTo(6900,7360);
		sh2.closePath();
		
		g2.fill(sh2);
		
		g2.setTransform(transQueue.pop());
	}
}
