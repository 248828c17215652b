/*
 * Draws two overlapping speech bubbles, each a filled ring. paintGlyph saves the current
 * transform, scales by 0.1, fills the lower-right bubble and then the upper-left one with the same
 * paint, and restores the saved transform.
 */
package com.solvalio.pdfViewer.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChatIcon extends BaseIcon {

	/**
	 * Stores the requested size in the field inherited from BaseIcon.
	 */
	public ChatIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		// This list is used as a stack. The transform pushed here is popped at the end, so the 0.1
		// scale does not carry into later painting on the same Graphics2D.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		// After scaling, the far corner of the first bubble at (9591, 9488) lands at about (959,
		// 949).
		AffineTransform at = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g.transform(at);

		GeneralPath gp = new GeneralPath();
		gp.moveTo(6876f, 4251f);
		gp.curveTo(8375f, 4251f, 9591f, 5206f, 9591f, 6385f);
		gp.curveTo(9591f, 6937f, 9324f, 7440f, 8886f, 7819f);
		gp.curveTo(8821f, 7875f, 8781f, 7941f, 8762f, 8025f);
		gp.curveTo(8569f, 8870f, 7861f, 9488f, 6876f, 9488f);
		gp.curveTo(7004f, 9359f, 7090f, 9200f, 7148f, 9027f);
		gp.curveTo(7188f, 8907f, 7170f, 8786f, 7097f, 8682f);
		gp.curveTo(7024f, 8578f, 6916f, 8520f, 6789f, 8517f);
		gp.curveTo(5329f, 8482f, 4160f, 7540f, 4160f, 6385f);
		gp.curveTo(4160f, 5206f, 5376f, 4251f, 6876f, 4251f);
		gp.closePath();

		// This inner contour runs the opposite way from the outer one. Under the path's default
		// non-zero winding rule it cuts a hole, leaving a band 640 units wide (outer left edge at
		// 4160, inner at 4800).
		gp.moveTo(7745f, 8550f);
		gp.curveTo(7936f, 8387f, 8074f, 8162f, 8138f, 7883f);
		gp.curveTo(8188f, 7666f, 8300f, 7480f, 8468f, 7335f);
		gp.curveTo(8749f, 7092f, 8951f, 6764f, 8951f, 6385f);
		gp.curveTo(8951f, 6278f, 8935f, 6173f, 8904f, 6071f);
		gp.curveTo(8657f, 5263f, 7646f, 4891f, 6876f, 4891f);
		gp.curveTo(6105f, 4891f, 5094f, 5263f, 4847f, 6071f);
		gp.curveTo(4816f, 6173f, 4800f, 6278f, 4800f, 6385f);
		gp.curveTo(4800f, 6491f, 4816f, 6596f, 4847f, 6698f);
		gp.curveTo(5087f, 7483f, 6054f, 7859f, 6805f, 7878f);
		gp.curveTo(7135f, 7886f, 7431f, 8044f, 7621f, 8314f);
		gp.curveTo(7673f, 8388f, 7714f, 8467f, 7745f, 8550f);
		gp.closePath();

		// The paint is chosen once from the inherited colour fields and reused for the second
		// fill.
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(gp);

		gp = new GeneralPath();

		// The upper-left bubble repeats the outer-then-reversed-inner pattern, spanning 640 to
		// 6080 across.
		gp.moveTo(3360f, 640f);
		gp.curveTo(1858f, 640f, 640f, 1597f, 640f, 2777f);
		gp.curveTo(640f, 3330f, 907f, 3834f, 1346f, 4213f);
		gp.curveTo(1411f, 4270f, 1451f, 4336f, 1470f, 4420f);
		gp.curveTo(1664f, 5266f, 2372f, 5886f, 3360f, 5886f);
		gp.curveTo(3231f, 5757f, 3145f, 5597f, 3087f, 5424f);
		gp.curveTo(3047f, 5303f, 3065f, 5182f, 3138f, 5078f);
		gp.curveTo(3211f, 4974f, 3319f, 4916f, 3447f, 4913f);
		gp.curveTo(4909f, 4877f, 6080f, 3935f, 6080f, 2777f);
		gp.curveTo(6080f, 1597f, 4862f, 640f, 3360f, 640f);
		gp.closePath();

		gp.moveTo(2490f, 4948f);
		gp.curveTo(2298f, 4785f, 2158f, 4558f, 2094f, 4278f);
		gp.curveTo(2045f, 4061f, 1933f, 3875f, 1765f, 3729f);
		gp.curveTo(1483f, 3486f, 1280f, 3157f, 1280f, 2777f);
		gp.curveTo(1280f, 2670f, 1296f, 2565f, 1327f, 2463f);
		gp.curveTo(1575f, 1653f, 2588f, 1280f, 3360f, 1280f);
		gp.curveTo(4132f, 1280f, 5145f, 1653f, 5393f, 2463f);
		gp.curveTo(5424f, 2565f, 5440f, 2670f, 5440f, 2777f);
		gp.curveTo(5440f, 2884f, 5424f, 2989f, 5393f, 3091f);
		gp.curveTo(5152f, 3878f, 4183f, 4255f, 3431f, 4273f);
		gp.curveTo(3101f, 4282f, 2804f, 4440f, 2615f, 4710f);
		gp.curveTo(2562f, 4785f, 2520f, 4865f, 2490f, 4948f);
		gp.closePath();

		g.fill(gp);

		g.setTransform(transforms.pop());
	}
}
