/*
 * Draws a cloud outline by filling one path that holds an outer cloud contour and an inner contour
 * traced the opposite way, so only the band between them is painted. The fill uses highlightColor
 * when highlight is true and normalPaint otherwise.
 */
package com.solvalio.render.shapes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Cloud outline icon.
 */
public class CloudIcon extends ShapeIcon {
	public CloudIcon(int size) {
		this.size = size;
	}
	
	public CloudIcon(int size, Color highlightColor) {
		this.size = size;
		this.highlightColor = highlightColor;
	}

	@Override
	protected void paint(Graphics2D g2, boolean highlight) {
		// Used as a stack: push saves the caller's transform and the pop after the fill restores
		// it, so the scale below does not carry over to later drawing.
		LinkedList<AffineTransform> transQueue = new LinkedList<AffineTransform>();
		transQueue.push(g2.getTransform());
		// Path units become tenths: the outer contour's right edge at 9600 lands at 960.
		g2.transform(new AffineTransform(0.1f,0f,0f,0.1f,0,0));

		GeneralPath sh3 = new GeneralPath();
		sh3.moveTo(1920,4319);
		sh3.curveTo(1920,2994,2995,1920,4320,1920);
		sh3.curveTo(5097,1920,5812,2295,6257,2902);
		sh3.curveTo(6357,2887,6458,2880,6560,2880);
		sh3.curveTo(7709,2880,8640,3811,8640,4960);
		sh3.curveTo(8640,4971,8640,4981,8640,4992);
		sh3.curveTo(9212,5284,9600,5880,9600,6560);
		sh3.curveTo(9600,7532,8812,8320,7840,8320);
		sh3.curveTo(6133,8320,4427,8320,2720,8320);
		sh3.curveTo(1571,8320,640,7389,640,6240);
		sh3.curveTo(640,5379,1165,4634,1920,4319);
		sh3.closePath();
		// This contour runs right, top, left, bottom, the reverse of the outer one, so under
		// GeneralPath's default non-zero winding rule its area winds to zero and stays unfilled.
		sh3.moveTo(7917,5443);
		sh3.curveTo(7971,5292,8000,5129,8000,4960);
		sh3.curveTo(8000,4165,7355,3520,6560,3520);
		sh3.curveTo(6342,3520,6135,3569,5950,3655);
		sh3.curveTo(5688,3013,5057,2560,4320,2560);
		sh3.curveTo(3348,2560,2560,3348,2560,4320);
		sh3.curveTo(2560,4488,2583,4650,2627,4803);
		sh3.curveTo(1875,4851,1280,5476,1280,6240);
		sh3.curveTo(1280,7035,1925,7680,2720,7680);
		sh3.curveTo(4421,7680,6159,7680,7840,7680);
		sh3.curveTo(8459,7680,8960,7179,8960,6560);
		sh3.curveTo(8960,5967,8500,5482,7917,5443);
		sh3.closePath();
		
		g2.setPaint(highlight ? highlightColor : normalPaint);
		g2.fill(sh3);
		g2.setTransform(transQueue.pop());
	}
}
