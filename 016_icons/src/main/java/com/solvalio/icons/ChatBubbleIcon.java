/*
 * Draws two overlapping rounded outlines, one upper-left and one lower-right. The constructor only
 * stores the requested size in the inherited size field. paintGlyph saves the graphics transform
 * and scales it by 0.1, so path coordinates from 640 to 9591 land between 64 and 959.1 user units.
 * It then fills both outlines and restores the transform.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChatBubbleIcon extends BaseIcon
{
	/**
	 * Stores iValue in the size field inherited from BaseIcon; nothing else is set here.
	 */
	public ChatBubbleIcon(int iValue)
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

		// The first closed subpath is the outer edge of the lower-right shape, spanning x 4160 to
		// 9591 and y 4251 to 9488, with a pointed part near its lower edge between x about 6789
		// and 8762.
		GeneralPath rightMessageTriangleNew = new GeneralPath();
		rightMessageTriangleNew.moveTo(6876, 4251);
        rightMessageTriangleNew.curveTo(8375, 4251, 9591, 5206, 9591, 6385);
        rightMessageTriangleNew.curveTo(9591, 6937, 9324, 7440, 8886, 7819);
        rightMessageTriangleNew.curveTo(8821, 7875, 8781, 7941, 8762, 8025);
        rightMessageTriangleNew.curveTo(8569, 8870, 7861, 9488, 6876, 9488);
        rightMessageTriangleNew.curveTo(7004, 9359, 7090, 9200, 7148, 9027);
        rightMessageTriangleNew.curveTo(7188, 8907, 7170, 8786, 7097, 8682);
        rightMessageTriangleNew.curveTo(7024, 8578, 6916, 8520, 6789, 8517);
        rightMessageTriangleNew.curveTo(5329, 8482, 4160, 7540, 4160, 6385);
        rightMessageTriangleNew.curveTo(4160, 5206, 5376, 4251, 6876, 4251);
        rightMessageTriangleNew.closePath();
        
		// The inner edge runs in the opposite direction to the outer one, so under GeneralPath's
		// default non-zero winding rule its area is left unfilled; the shape renders as a ring
		// whose right wall is 9591 - 8951 = 640 units thick.
		rightMessageTriangleNew.moveTo(7745, 8550);
        rightMessageTriangleNew.curveTo(7936, 8387, 8074, 8162, 8138, 7883);
        rightMessageTriangleNew.curveTo(8188, 7666, 8300, 7480, 8468, 7335);
        rightMessageTriangleNew.curveTo(8749, 7092, 8951, 6764, 8951, 6385);
        rightMessageTriangleNew.curveTo(8951, 6278, 8935, 6173, 8904, 6071);
        rightMessageTriangleNew.curveTo(8657, 5263, 7646, 4891, 6876, 4891);
        rightMessageTriangleNew.curveTo(6105, 4891, 5094, 5263, 4847, 6071);
        rightMessageTriangleNew.curveTo(4816, 6173, 4800, 6278, 4800, 6385);
        rightMessageTriangleNew.curveTo(4800, 6491, 4816, 6596, 4847, 6698);
        rightMessageTriangleNew.curveTo(5087, 7483, 6054, 7859, 6805, 7878);
        rightMessageTriangleNew.curveTo(7135, 7886, 7431, 8044, 7621, 8314);
        rightMessageTriangleNew.curveTo(7673, 8388, 7714, 8467, 7745, 8550);
        rightMessageTriangleNew.closePath();
        
        // The paint is chosen once and the second fill reuses it, so moving this after the first
        // fill would draw that shape in whatever paint g2 already held.
        g2.setPaint(bHighlight ? color : disabledIconColor);
        g2.fill(rightMessageTriangleNew);
        
        
        // The upper-left shape is built the same way, spanning x 640 to 6080 and y 640 to 5886;
        // its bounds overlap the other shape's, and both are filled in the same paint.
        GeneralPath leftMessageTriangleNew = new GeneralPath();
        leftMessageTriangleNew.moveTo(3360, 640);
        leftMessageTriangleNew.curveTo(1858, 640, 640, 1597, 640, 2777);
        leftMessageTriangleNew.curveTo(640, 3330, 907, 3834, 1346, 4213);
        leftMessageTriangleNew.curveTo(1411, 4270, 1451, 4336, 1470, 4420);
        leftMessageTriangleNew.curveTo(1664, 5266, 2372, 5886, 3360, 5886);
        leftMessageTriangleNew.curveTo(3231, 5757, 3145, 5597, 3087, 5424);
        leftMessageTriangleNew.curveTo(3047, 5303, 3065, 5182, 3138, 5078);
        leftMessageTriangleNew.curveTo(3211, 4974, 3319, 4916, 3447, 4913);
        leftMessageTriangleNew.curveTo(4909, 4877, 6080, 3935, 6080, 2777);
        leftMessageTriangleNew.curveTo(6080, 1597, 4862, 640, 3360, 640);
        leftMessageTriangleNew.closePath();
        
        // The inner edge is again reversed to cut the hole; the outer and inner left-most x
        // values, 640 and 1280, give the same 640-unit wall.
        leftMessageTriangleNew.moveTo(2490, 4948);
        leftMessageTriangleNew.curveTo(2298,	4785,	2158,	4558,	2094,	4278);
        leftMessageTriangleNew.curveTo(2045,	4061,	1933,	3875,	1765,	3729);
        leftMessageTriangleNew.curveTo(1483,	3486,	1280,	3157,	1280,	2777);
        leftMessageTriangleNew.curveTo(1280,	2670,	1296,	2565,	1327,	2463);
        leftMessageTriangleNew.curveTo(1575,	1653,	2588,	1280,	3360,	1280);
        leftMessageTriangleNew.curveTo(4132,	1280,	5145,	1653,	5393,	2463);
        leftMessageTriangleNew.curveTo(5424,	2565,	5440,	2670,	5440,	2777);
        leftMessageTriangleNew.curveTo(5440,	2884,	5424,	2989,	5393,	3091);
        leftMessageTriangleNew.curveTo(5152,	3878,	4183,	4255,	3431,	4273);
        leftMessageTriangleNew.curveTo(3101,	4282,	2804,	4440,	2615,	4710);
        leftMessageTriangleNew.curveTo(2562,	4785,	2520,	4865,	2490,	4948);
        leftMessageTriangleNew.closePath();
        
        g2.fill(leftMessageTriangleNew);
		
		//restore the transform
		g2.setTransform(transStack.pop());
	}
}
