/*
 * Draws two overlapping chat bubbles as filled vector paths: paint saves the Graphics2D transform,
 * scales by 0.1, fills a lower-right bubble and then an upper-left one, and restores the
 * transform. The boolean argument picks the inherited opaque or translucent colour for both
 * bubbles.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChatIcon extends ColoredIcon
{

    public ChatIcon(int size)
    {
	this.size = size;
    }

    @Override
    protected void paint(Graphics2D g, boolean bOpaque)
    {
	LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
	// The caller's transform is saved so the final setTransform can undo the scale; without that
	// restore, anything drawn later with g would stay shrunk tenfold.
	stack.push(g.getTransform());
	// Path coordinates are given in tenths of a unit
	AffineTransform at = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
	// g.transform composes the scale with the transform g already has, so a path point such as
	// (9591, 6385) lands at (959.1, 638.5) in the caller's coordinate space.
	g.transform(at);

	{
	    GeneralPath p0 = new GeneralPath();
	    p0.moveTo(6876, 4251);
	    p0.curveTo(8375, 4251, 9591, 5206, 9591, 6385);
	    p0.curveTo(9591, 6937, 9324, 7440, 8886, 7819);
	    p0.curveTo(8821, 7875, 8781, 7941, 8762, 8025);
	    p0.curveTo(8569, 8870, 7861, 9488, 6876, 9488);
	    p0.curveTo(7004, 9359, 7090, 9200, 7148, 9027);
	    p0.curveTo(7188, 8907, 7170, 8786, 7097, 8682);
	    p0.curveTo(7024, 8578, 6916, 8520, 6789, 8517);
	    p0.curveTo(5329, 8482, 4160, 7540, 4160, 6385);
	    p0.curveTo(4160, 5206, 5376, 4251, 6876, 4251);
	    p0.closePath();
	    // This inner subpath runs in the opposite direction to the outer one, so under
	    // GeneralPath's default non-zero winding rule it cuts a hole and the bubble is filled as a
	    // ring.
	    p0.moveTo(7745, 8550);
	    p0.curveTo(7936, 8387, 8074, 8162, 8138, 7883);
	    p0.curveTo(8188, 7666, 8300, 7480, 8468, 7335);
	    p0.curveTo(8749, 7092, 8951, 6764, 8951, 6385);
	    p0.curveTo(8951, 6278, 8935, 6173, 8904, 6071);
	    p0.curveTo(8657, 5263, 7646, 4891, 6876, 4891);
	    p0.curveTo(6105, 4891, 5094, 5263, 4847, 6071);
	    p0.curveTo(4816, 6173, 4800, 6278, 4800, 6385);
	    p0.curveTo(4800, 6491, 4816, 6596, 4847, 6698);
	    p0.curveTo(5087, 7483, 6054, 7859, 6805, 7878);
	    p0.curveTo(7135, 7886, 7431, 8044, 7621, 8314);
	    p0.curveTo(7673, 8388, 7714, 8467, 7745, 8550);
	    p0.closePath();
	    g.setPaint(bOpaque ? opaqueColor : translucentColor);
	    g.fill(p0);
	}

	GeneralPath p1 = new GeneralPath();
	p1.moveTo(3360, 640);
	p1.curveTo(1858, 640, 640, 1597, 640, 2777);
	p1.curveTo(640, 3330, 907, 3834, 1346, 4213);
	p1.curveTo(1411, 4270, 1451, 4336, 1470, 4420);
	p1.curveTo(1664, 5266, 2372, 5886, 3360, 5886);
	p1.curveTo(3231, 5757, 3145, 5597, 3087, 5424);
	p1.curveTo(3047, 5303, 3065, 5182, 3138, 5078);
	p1.curveTo(3211, 4974, 3319, 4916, 3447, 4913);
	p1.curveTo(4909, 4877, 6080, 3935, 6080, 2777);
	p1.curveTo(6080, 1597, 4862, 640, 3360, 640);
	p1.closePath();
	p1.moveTo(2490, 4948);
	p1.curveTo(2298, 4785, 2158, 4558, 2094, 4278);
	p1.curveTo(2045, 4061, 1933, 3875, 1765, 3729);
	p1.curveTo(1483, 3486, 1280, 3157, 1280, 2777);
	p1.curveTo(1280, 2670, 1296, 2565, 1327, 2463);
	p1.curveTo(1575, 1653, 2588, 1280, 3360, 1280);
	p1.curveTo(4132, 1280, 5145, 1653, 5393, 2463);
	p1.curveTo(5424, 2565, 5440, 2670, 5440, 2777);
	p1.curveTo(5440, 2884, 5424, 2989, 5393, 3091);
	p1.curveTo(5152, 3878, 4183, 4255, 3431, 4273);
	p1.curveTo(3101, 4282, 2804, 4440, 2615, 4710);
	p1.curveTo(2562, 4785, 2520, 4865, 2490, 4948);
	p1.closePath();
	// p1 reuses the paint set for p0.
	g.fill(p1);

	g.setTransform(stack.pop());
    }
}
