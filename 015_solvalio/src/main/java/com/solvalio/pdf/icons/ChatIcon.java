/*
 * Paints two overlapping speech-bubble outlines as vector paths. paintGlyph saves the caller's
 * transform and scales by one tenth so the hard-coded coordinates fit. It then fills the
 * lower-right bubble and the upper-left one with a single paint choice, and restores the transform
 * before returning.
 */
package com.solvalio.pdf.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChatIcon extends BaseIcon {
	/**
	 * Stores the requested size in the inherited size field; paintGlyph does not read it.
	 */
	public ChatIcon(int inSize) {
		this.size = inSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D inG2d, boolean inDrawColors) {
		LinkedList<AffineTransform> llt = new LinkedList<AffineTransform>();
		// The list serves as a one-entry stack holding the caller's transform until the end.
		llt.push(inG2d.getTransform());

		// Scales both axes by 0.1 with no translation, so path point (9591, 6385) lands at (959.1,
		// 638.5).
		inG2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath gen = new GeneralPath();
		gen.moveTo(6876,4251);
		gen.curveTo(8375,4251,9591,5206,9591,6385);
		gen.curveTo(9591,6937,9324,7440,8886,7819);
		gen.curveTo(8821,7875,8781,7941,8762,8025);
		gen.curveTo(8569,8870,7861,9488,6876,9488);
		gen.curveTo(7004,9359,7090,9200,7148,9027);
		gen.curveTo(7188,8907,7170,8786,7097,8682);
		gen.curveTo(7024,8578,6916,8520,6789,8517);
		gen.curveTo(5329,8482,4160,7540,4160,6385);
		gen.curveTo(4160,5206,5376,4251,6876,4251);
		gen.closePath();

		// This inner edge winds opposite to the outer contour, so the default non-zero rule leaves
		// it as a hole and only a ring is filled.
		gen.moveTo(7745,8550);
		gen.curveTo(7936,8387,8074,8162,8138,7883);
		gen.curveTo(8188,7666,8300,7480,8468,7335);
		gen.curveTo(8749,7092,8951,6764,8951,6385);
		gen.curveTo(8951,6278,8935,6173,8904,6071);
		gen.curveTo(8657,5263,7646,4891,6876,4891);
		gen.curveTo(6105,4891,5094,5263,4847,6071);
		gen.curveTo(4816,6173,4800,6278,4800,6385);
		gen.curveTo(4800,6491,4816,6596,4847,6698);
		gen.curveTo(5087,7483,6054,7859,6805,7878);
		gen.curveTo(7135,7886,7431,8044,7621,8314);
		gen.curveTo(7673,8388,7714,8467,7745,8550);
		gen.closePath();

		// The colour is chosen once here, and the second bubble's fill reuses it.
		inG2d.setPaint(inDrawColors ? color : disabledIconColor);
		inG2d.fill(gen);

		gen = new GeneralPath();
		gen.moveTo(3360,640);
		gen.curveTo(1858,640,640,1597,640,2777);
		gen.curveTo(640,3330,907,3834,1346,4213);
		gen.curveTo(1411,4270,1451,4336,1470,4420);
		gen.curveTo(1664,5266,2372,5886,3360,5886);
		gen.curveTo(3231,5757,3145,5597,3087,5424);
		gen.curveTo(3047,5303,3065,5182,3138,5078);
		gen.curveTo(3211,4974,3319,4916,3447,4913);
		gen.curveTo(4909,4877,6080,3935,6080,2777);
		gen.curveTo(6080,1597,4862,640,3360,640);
		gen.closePath();

		gen.moveTo(2490,4948);
		gen.curveTo(2298,4785,2158,4558,2094,4278);
		gen.curveTo(2045,4061,1933,3875,1765,3729);
		gen.curveTo(1483,3486,1280,3157,1280,2777);
		gen.curveTo(1280,2670,1296,2565,1327,2463);
		gen.curveTo(1575,1653,2588,1280,3360,1280);
		gen.curveTo(4132,1280,5145,1653,5393,2463);
		gen.curveTo(5424,2565,5440,2670,5440,2777);
		gen.curveTo(5440,2884,5424,2989,5393,3091);
		gen.curveTo(5152,3878,4183,4255,3431,4273);
		gen.curveTo(3101,4282,2804,4440,2615,4710);
		gen.curveTo(2562,4785,2520,4865,2490,4948);
		gen.closePath();

		inG2d.fill(gen);

		// Without this restore, the caller's Graphics2D would stay shrunk tenfold for later
		// drawing.
		inG2d.setTransform(llt.pop());
	}
}
