/*
 * Fills two closed, roughly mirrored shapes, an arch above and a cup below, after scaling the
 * graphics transform by 0.1, and restores the saved transform at the end. The constructor only
 * stores iValue in the inherited size field.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Draws two bars in the icon colour, or in the disabled colour when bHighlight is false.
 */
public class PauseIcon extends BaseIcon
{
	public PauseIcon(int iValue)
	{
		size = iValue;
	}
	
	@Override
	protected void paintGlyph(java.awt.Graphics2D g2, boolean bHighlight)
	{
		//record the current transform and push it on a stack
		LinkedList<AffineTransform> transStack = new LinkedList<AffineTransform>();
		transStack.push(g2.getTransform());
		
		//scale the transform
		AffineTransform t = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2.transform(t);

		// This is a single closed subpath with no hole: the outer curve tops out at y 40.7 between
		// x 3158 and 6999, and it comes down into legs ending near y 4386 whose inner edges, near
		// x 4119 and 6039, bound the opening.
		GeneralPath leftPauseBar = new GeneralPath();
		leftPauseBar.moveTo(3158.623, 1640.8804);
		leftPauseBar.lineTo(3158.623, 2920.7437);
		leftPauseBar.curveTo(3159.33, 3574.8174, 3555.31, 4139.089, 4119.581, 4386.576);
		leftPauseBar.lineTo(4118.874, 1640.8806);
		leftPauseBar.curveTo(4119.581, 1289.4485, 4408.0806, 1000.9489, 4758.8057, 1000.9489);
		leftPauseBar.lineTo(5399.4443, 1000.9489);
		leftPauseBar.curveTo(5750.1694, 1000.9489, 6038.669, 1289.4485, 6039.376, 1640.8806);
		leftPauseBar.lineTo(6038.669, 4386.576);
		leftPauseBar.curveTo(6602.94, 4139.089, 6998.92, 3574.8176, 6999.627, 2920.7437);
		leftPauseBar.lineTo(6999.627, 1640.8804);
		leftPauseBar.curveTo(6998.92, 759.1182, 6280.4995, 40.69771, 5399.4443, 40.69771);
		leftPauseBar.lineTo(4758.8057, 40.69771);
		leftPauseBar.curveTo(3877.7507, 40.69771, 3158.623, 759.8253, 3158.623, 1640.8805);
		leftPauseBar.closePath();
		// The paint is set once here, and the second fill below reuses it.
		g2.setPaint(bHighlight ? color : disabledIconColor);
		g2.fill(leftPauseBar);

		// This shape reflects the upper one about y of roughly 5130.7: its legs start at 5874.8,
		// leaving a gap of 5874.8 - 4386.6 = 1488.2, and its bottom edge reaches 10221.4.
		GeneralPath rightPauseBar = new GeneralPath();
		rightPauseBar.moveTo(3159.33, 7340.653);
		rightPauseBar.lineTo(3159.33, 8620.516);
		rightPauseBar.curveTo(3158.623, 9502.277, 3877.7505, 10221.405, 4759.5127, 10220.698);
		rightPauseBar.lineTo(5398.7373, 10220.698);
		rightPauseBar.curveTo(6280.4995, 10221.405, 6999.627, 9502.277, 6998.92, 8620.516);
		rightPauseBar.lineTo(6998.92, 7340.653);
		rightPauseBar.curveTo(6998.92, 6687.286, 6603.6475, 6122.3076, 6039.376, 5874.8203);
		rightPauseBar.lineTo(6039.376, 8621.223);
		rightPauseBar.curveTo(6039.376, 8971.947, 5750.1694, 9261.154, 5399.4443, 9261.154);
		rightPauseBar.lineTo(4758.8057, 9261.154);
		rightPauseBar.curveTo(4408.0806, 9261.154, 4118.874, 8971.947, 4118.874, 8621.223);
		rightPauseBar.lineTo(4118.874, 5874.8203);
		rightPauseBar.curveTo(3554.6028, 6122.3076, 3159.33, 6687.286, 3159.33, 7340.6523);
		rightPauseBar.closePath();
		g2.fill(rightPauseBar);

		//restore the transform
		g2.setTransform(transStack.pop());
	}
}
