/*
 * Paints a document outline, a smaller rectangle outline across it and three four-pointed
 * sparkles, as five filled GeneralPath shapes scaled by 25.6. The outline and rectangle take
 * baseIconColor and the sparkles take color, and all of them switch to disabledIconColor when
 * active is false. Before each transform change the current transform is pushed onto a LinkedList
 * stack, and the pops at the end restore the caller's transform.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentSparkIcon extends BaseIcon {
	/**
	 * Stores the inherited size field only; paintGlyph does not read it.
	 */
	public DocumentSparkIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		
		// push and pop both work at the list head, so the list acts last-in-first-out.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());
		// The scale multiplies onto the caller's transform, so path point (10, 20) lands at (256,
		// 512).
		g2.transform(new AffineTransform(25.6f,0,0,25.6f,0,0));
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(10.998047, 18.964844f);
		p0.curveTo(10.446492, 18.964766f, 9.999047, 19.411337f, 9.998047, 19.96289f);
		p0.lineTo(9.998047, 24.964844f);
		p0.curveTo(9.99801, 25.230072f, 10.103354, 25.484447f, 10.290899, 25.671991f);
		p0.curveTo(10.478443, 25.859535f, 10.732819, 25.96488f, 10.998047, 25.964844f);
		p0.lineTo(19.0, 25.964844f);
		p0.lineTo(19.0, 23.964844f);
		p0.lineTo(11.998047, 23.964844f);
		p0.lineTo(11.998047, 20.96289f);
		p0.lineTo(27.0, 20.96289f);
		p0.lineTo(27.0, 22.0f);
		p0.lineTo(28.998047, 22.0f);
		p0.lineTo(28.998047, 19.96289f);
		p0.curveTo(28.997047, 19.411337f, 28.549603, 18.964766f, 27.998047, 18.964844f);
		p0.lineTo(10.998047, 18.964844f);
		p0.closePath();
		g2.setPaint(active ? baseIconColor : disabledIconColor);
		g2.fill(p0);
		
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(9.0f, 2.0f);
		p1.curveTo(7.350002f, 2.0f, 6.0f, 3.3500018f, 6.0f, 5.0f);
		p1.lineTo(6.0f, 35.0f);
		p1.curveTo(6.0f, 36.649998f, 7.3500013f, 38.0f, 9.0f, 38.0f);
		p1.lineTo(24.0f, 38.0f);
		p1.lineTo(24.0f, 36.0f);
		p1.lineTo(9.0f, 36.0f);
		p1.curveTo(8.450001f, 36.0f, 8.0f, 35.55f, 8.0f, 35.0f);
		p1.lineTo(8.0f, 5.0f);
		p1.curveTo(8.0f, 4.450001f, 8.450001f, 4.0f, 9.0f, 4.0f);
		p1.lineTo(20.0f, 4.0f);
		p1.lineTo(20.0f, 13.0f);
		p1.curveTo(20.0f, 14.649998f, 21.350002f, 16.0f, 23.0f, 16.0f);
		p1.lineTo(32.0f, 16.0f);
		p1.lineTo(32.0f, 18.0f);
		p1.lineTo(33.960938f, 18.0f);
		p1.lineTo(33.960938f, 14.970703f);
		p1.lineTo(33.960938f, 14.839844f);
		p1.curveTo(33.960938f, 14.799844f, 33.939457f, 14.720703f, 33.939457f, 14.720703f);
		p1.curveTo(33.899456f, 14.560703f, 33.809456f, 14.409297f, 33.689457f, 14.279297f);
		p1.lineTo(21.689457f, 2.2792969f);
		p1.curveTo(21.549454f, 2.149297f, 21.390938f, 2.0595312f, 21.210938f, 2.0195312f);
		p1.curveTo(21.180939f, 1.9995313f, 21.13086f, 2.0f, 21.13086f, 2.0f);
		p1.lineTo(20.990234f, 2.0f);
		p1.closePath();
		// This inner subpath runs the opposite way round to the outline, so the default non-zero
		// winding rule cuts it out as a hole and the folded corner stays hollow.
		p1.moveTo(22.0f, 5.4101562f);
		p1.lineTo(30.589844f, 14.0f);
		p1.lineTo(23.0f, 14.0f);
		p1.curveTo(22.45f, 14.0f, 22.0f, 13.549999f, 22.0f, 13.0f);
		p1.closePath();
		g2.fill(p1);
		
		stack.push(g2.getTransform());
		// Combined with the mirror below, sparkle point (x, y) lands at (38.000002 - x, y + 0.9).
		// For example, the centre (6, 33) of p2 goes to (32.0, 33.9), which is in the corner the
		// outline leaves open right of x = 24 and below y = 18.
		g2.transform(new AffineTransform(1.0f,0,0,1.0f,-1.944342f,-0.3890937f));
		stack.push(g2.getTransform());
		// mirror the sparkles horizontally
		g2.transform(new AffineTransform(-1.0f,0,0,1.0f,39.944344f,1.2890937f));
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(4.84f, 31.84f);
		p2.lineTo(6.0f, 29.0f);
		p2.lineTo(7.16f, 31.84f);
		p2.lineTo(10.0f, 33.0f);
		p2.lineTo(7.16f, 34.16f);
		p2.lineTo(6.0f, 37.0f);
		p2.lineTo(4.84f, 34.16f);
		p2.lineTo(2.0f, 33.0f);
		p2.closePath();
		g2.setPaint(active ? color : disabledIconColor);
		g2.fill(p2);
		
		// p3 and p4 reuse the paint set for p2. The centre (14, 27) of p3 maps to (24.0, 27.9),
		// inside the gap at the rectangle's lower right.
		GeneralPath p3 = new GeneralPath();
		p3.moveTo(12.84f, 25.84f);
		p3.lineTo(14.0f, 23.0f);
		p3.lineTo(15.16f, 25.84f);
		p3.lineTo(18.0f, 27.0f);
		p3.lineTo(15.16f, 28.16f);
		p3.lineTo(14.0f, 31.0f);
		p3.lineTo(12.84f, 28.16f);
		p3.lineTo(10.0f, 27.0f);
		p3.closePath();
		g2.fill(p3);
		
		GeneralPath p4 = new GeneralPath();
		p4.moveTo(2.84f, 21.94f);
		p4.lineTo(4.0f, 19.1f);
		p4.lineTo(5.16f, 21.94f);
		p4.lineTo(8.0f, 23.1f);
		p4.lineTo(5.16f, 24.26f);
		p4.lineTo(4.0f, 27.1f);
		p4.lineTo(2.84f, 24.26f);
		p4.lineTo(0.0f, 23.1f);
		p4.closePath();
		g2.fill(p4);
		// The three pops match the three pushes, and only the last one restores the caller's
		// transform.
		g2.setTransform(stack.pop());
		g2.setTransform(stack.pop());
		g2.setTransform(stack.pop());
	}
}
