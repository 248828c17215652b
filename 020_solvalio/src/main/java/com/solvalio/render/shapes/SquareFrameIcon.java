/*
 * Fills a square frame with highlightColor when highlight is true and normalPaint otherwise, with
 * the transform scaled to a tenth during the fill and restored after.
 */
package com.solvalio.render.shapes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Square outline icon.
 */
public class SquareFrameIcon extends ShapeIcon {

	public SquareFrameIcon(int size) {
		this.size = size;
	}
	
	public SquareFrameIcon(int size, Color highlightColor) {
		this.size = size;
		this.highlightColor = highlightColor;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean highlight) {
		LinkedList<AffineTransform> transQueue = new LinkedList<AffineTransform>();
		transQueue.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f,0f,0f,0.1f,0,0));

		GeneralPath sh1 = new GeneralPath();
		sh1.moveTo(1280,1280);
		sh1.lineTo(8960,1280);
		sh1.lineTo(8960,8960);
		sh1.lineTo(1280,8960);
		sh1.closePath();
		// The inner square is traced against the outer one, so non-zero winding leaves it empty.
		// The 640-unit band between them becomes 64 after the tenth scale.
		sh1.moveTo(1920,1920);
		sh1.lineTo(1920,8320);
		sh1.lineTo(8320,8320);
		sh1.lineTo(8320,1920);
		sh1.closePath();
		g2.setPaint(highlight ? highlightColor : normalPaint);
		g2.fill(sh1);
		
		g2.setTransform(transQueue.pop());
	}
}
