/*
 * Draws two vertically stacked, nearly mirror-image arch outlines as filled vector paths, each a
 * single closed subpath. paint saves the Graphics2D transform, scales by 0.1, fills both shapes in
 * the colour picked by the boolean argument, then restores the saved transform.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PauseIcon extends ColoredIcon
{

    public PauseIcon(int size)
    {
	this.size = size;
    }

    @Override
    protected void paint(Graphics2D g, boolean bOpaque)
    {
	LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
	// The transform is saved so the final setTransform can undo the scale; skipping the restore
	// would leave g shrunk for the caller.
	stack.push(g.getTransform());
	// Path coordinates are given in tenths of a unit
	AffineTransform at = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
	g.transform(at);

	{
	    GeneralPath p0 = new GeneralPath();
	    // The top shape spans path y 40.7 to 4386.6, about 4.1 to 438.7 after scaling, and forms
	    // an arch that is open at the bottom between its inner edges at x 4118.9 and 6038.7.
	    p0.moveTo(3158.623, 1640.8804);
	    p0.lineTo(3158.623, 2920.7437);
	    p0.curveTo(3159.33, 3574.8174, 3555.31, 4139.089, 4119.581, 4386.576);
	    p0.lineTo(4118.874, 1640.8806);
	    p0.curveTo(4119.581, 1289.4485, 4408.0806, 1000.9489, 4758.8057, 1000.9489);
	    p0.lineTo(5399.4443, 1000.9489);
	    p0.curveTo(5750.1694, 1000.9489, 6038.669, 1289.4485, 6039.376, 1640.8806);
	    p0.lineTo(6038.669, 4386.576);
	    p0.curveTo(6602.94, 4139.089, 6998.92, 3574.8176, 6999.627, 2920.7437);
	    p0.lineTo(6999.627, 1640.8804);
	    p0.curveTo(6998.92, 759.1182, 6280.4995, 40.69771, 5399.4443, 40.69771);
	    p0.lineTo(4758.8057, 40.69771);
	    p0.curveTo(3877.7507, 40.69771, 3158.623, 759.8253, 3158.623, 1640.8805);
	    p0.closePath();
	    g.setPaint(bOpaque ? opaqueColor : translucentColor);
	    g.fill(p0);

	    GeneralPath p1 = new GeneralPath();
	    // This shape mirrors the top one about y ≈ 5130.7 (4386.6 maps to 5874.8), giving an arch
	    // that is open at the top, and it reuses the paint set for p0.
	    p1.moveTo(3159.33, 7340.653);
	    p1.lineTo(3159.33, 8620.516);
	    p1.curveTo(3158.623, 9502.277, 3877.7505, 10221.405, 4759.5127, 10220.698);
	    p1.lineTo(5398.7373, 10220.698);
	    p1.curveTo(6280.4995, 10221.405, 6999.627, 9502.277, 6998.92, 8620.516);
	    p1.lineTo(6998.92, 7340.653);
	    p1.curveTo(6998.92, 6687.286, 6603.6475, 6122.3076, 6039.376, 5874.8203);
	    p1.lineTo(6039.376, 8621.223);
	    p1.curveTo(6039.376, 8971.947, 5750.1694, 9261.154, 5399.4443, 9261.154);
	    p1.lineTo(4758.8057, 9261.154);
	    p1.curveTo(4408.0806, 9261.154, 4118.874, 8971.947, 4118.874, 8621.223);
	    p1.lineTo(4118.874, 5874.8203);
	    p1.curveTo(3554.6028, 6122.3076, 3159.33, 6687.286, 3159.33, 7340.6523);
	    p1.closePath();
	    g.fill(p1);
	}

	g.setTransform(stack.pop());
    }
}
