/*
 * Paints two folder outlines side by side with a double-headed arrow between them, as three filled
 * GeneralPath shapes scaled by 25.6. The folders take baseIconColor and the arrow takes color, and
 * all three switch to disabledIconColor when active is false. Each folder outline breaks off on
 * the side facing the other folder, and the arrow crosses those gaps. The caller's transform is
 * pushed on a LinkedList stack and popped at the end.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderTransferIcon extends BaseIcon {
	/**
	 * Stores the inherited size field only; paintGlyph does not read it.
	 */
	public FolderTransferIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());
		// The scale multiplies onto the caller's transform, so the right folder's far edge at x =
		// 39.99 lands near 1024.
		g2.transform(new AffineTransform(25.6f,0,0,25.6f,0,0));
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(15.8f, 32.2f);
		p0.lineTo(3.0f, 32.2f);
		p0.curveTo(1.35f, 32.2f, 0.0f, 30.85f, 0.0f, 29.2f);
		p0.lineTo(0.0f, 10.8f);
		p0.curveTo(0.0f, 9.150001f, 1.35f, 7.8f, 3.0f, 7.8f);
		p0.lineTo(10.63f, 7.8f);
		p0.curveTo(10.91f, 7.8f, 11.15f, 7.9f, 11.34f, 8.09f);
		p0.lineTo(18.5f, 15.25f);
		p0.curveTo(18.7f, 15.45f, 18.8f, 15.72f, 18.79f, 16.0f);
		p0.lineTo(18.79f, 16.0f);
		// The left folder's right side stops at y = 17.8 and resumes at y = 27.8. This leaves room
		// for the arrow, which spans y 18.1 to 27.51.
		p0.lineTo(18.79f, 17.8f);
		p0.lineTo(16.79f, 17.8f);
		p0.lineTo(16.79f, 16.96f);
		p0.lineTo(12.230001f, 16.96f);
		p0.curveTo(10.800001f, 16.96f, 9.630001f, 15.789999f, 9.630001f, 14.359999f);
		p0.lineTo(9.630001f, 9.799999f);
		p0.lineTo(3.0f, 9.799999f);
		p0.curveTo(2.45f, 9.799999f, 2.0f, 10.249999f, 2.0f, 10.799999f);
		p0.lineTo(2.0f, 29.199999f);
		p0.curveTo(2.0f, 29.749998f, 2.45f, 30.199999f, 3.0f, 30.199999f);
		p0.lineTo(15.8f, 30.199999f);
		p0.curveTo(16.35f, 30.199999f, 16.8f, 29.749998f, 16.8f, 29.199999f);
		p0.lineTo(16.8f, 27.8f);
		p0.lineTo(18.8f, 27.8f);
		p0.lineTo(18.8f, 29.199999f);
		p0.curveTo(18.8f, 30.849998f, 17.449999f, 32.199997f, 15.799999f, 32.199997f);
		p0.closePath();
		// This triangle lies inside the outline and runs the opposite way round. Under the default
		// non-zero winding rule it becomes a hole, so the folded corner stays hollow.
		p0.moveTo(11.64f, 11.21f);
		p0.lineTo(11.64f, 14.360001f);
		p0.curveTo(11.64f, 14.690001f, 11.910001f, 14.960001f, 12.240001f, 14.960001f);
		p0.lineTo(15.390001f, 14.960001f);
		p0.lineTo(11.640001f, 11.210001f);
		p0.closePath();
		g2.setPaint(active ? baseIconColor : disabledIconColor);
		g2.fill(p0);
		
		// The right folder repeats the left one shifted by 21.2 in x, except that its gap between
		// y 17.8 and 27.8 is on its left side.
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(37.0f, 32.2f);
		p1.lineTo(24.2f, 32.2f);
		p1.curveTo(22.550001f, 32.2f, 21.2f, 30.85f, 21.2f, 29.2f);
		p1.lineTo(21.2f, 27.800001f);
		p1.lineTo(23.2f, 27.800001f);
		p1.lineTo(23.2f, 29.2f);
		p1.curveTo(23.2f, 29.75f, 23.650002f, 30.2f, 24.2f, 30.2f);
		p1.lineTo(37.0f, 30.2f);
		p1.curveTo(37.55f, 30.2f, 38.0f, 29.75f, 38.0f, 29.2f);
		p1.lineTo(38.0f, 16.960001f);
		p1.lineTo(33.44f, 16.960001f);
		p1.curveTo(32.01f, 16.960001f, 30.839998f, 15.790001f, 30.839998f, 14.360001f);
		p1.lineTo(30.839998f, 9.800001f);
		p1.lineTo(24.199999f, 9.800001f);
		p1.curveTo(23.65f, 9.800001f, 23.199999f, 10.250001f, 23.199999f, 10.800001f);
		p1.lineTo(23.199999f, 17.800001f);
		p1.lineTo(21.199999f, 17.800001f);
		p1.lineTo(21.199999f, 10.800001f);
		p1.curveTo(21.199999f, 9.150002f, 22.55f, 7.800001f, 24.199999f, 7.800001f);
		p1.lineTo(31.829998f, 7.800001f);
		p1.curveTo(32.079998f, 7.800001f, 32.35f, 7.900001f, 32.539997f, 8.090001f);
		p1.lineTo(39.699997f, 15.250001f);
		p1.curveTo(39.899998f, 15.450001f, 39.999996f, 15.720001f, 39.989998f, 16.0f);
		p1.lineTo(39.989998f, 16.0f);
		p1.lineTo(39.989998f, 29.2f);
		p1.curveTo(39.989998f, 30.85f, 38.64f, 32.2f, 36.989998f, 32.2f);
		p1.closePath();
		p1.moveTo(32.84f, 11.21f);
		p1.lineTo(32.84f, 14.360001f);
		p1.curveTo(32.84f, 14.690001f, 33.11f, 14.960001f, 33.44f, 14.960001f);
		p1.lineTo(36.59f, 14.960001f);
		p1.lineTo(32.84f, 11.210001f);
		p1.closePath();
		g2.fill(p1);
		
		// The arrow shaft spans y 21.8 to 23.81, and its two heads reach x 9.91 and 30.1, so the
		// arrow reaches into both folders.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(25.71f, 27.51f);
		p2.lineTo(24.3f, 26.1f);
		p2.lineTo(26.59f, 23.810001f);
		p2.lineTo(13.42f, 23.810001f);
		p2.lineTo(15.71f, 26.100002f);
		p2.lineTo(14.3f, 27.510002f);
		p2.lineTo(10.3f, 23.510002f);
		p2.curveTo(9.91f, 23.120003f, 9.91f, 22.490002f, 10.3f, 22.100002f);
		p2.lineTo(14.3f, 18.100002f);
		p2.lineTo(15.71f, 19.510002f);
		p2.lineTo(13.42f, 21.800003f);
		p2.lineTo(26.59f, 21.800003f);
		p2.lineTo(24.3f, 19.510002f);
		p2.lineTo(25.71f, 18.100002f);
		p2.lineTo(29.71f, 22.100002f);
		p2.curveTo(30.099998f, 22.490002f, 30.099998f, 23.120003f, 29.71f, 23.510002f);
		p2.lineTo(25.71f, 27.510002f);
		p2.closePath();
		// Only the arrow switches to color; p1 keeps the paint that was set for p0.
		g2.setPaint(active ? color : disabledIconColor);
		g2.fill(p2);
		// Restores the caller's transform saved by the only push.
		g2.setTransform(stack.pop());
	}
}
