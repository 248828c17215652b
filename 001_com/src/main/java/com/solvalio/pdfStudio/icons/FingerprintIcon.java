/*
 * Paints four curved strokes with rounded ends. Each stroke is traced as a closed outline, and all
 * four are gathered into one GeneralPath that is filled once. Coordinates run from about 3.9 to
 * 36.1 and are scaled by 25.6 onto the caller's transform. The caller's transform is saved on a
 * LinkedList stack first and restored last, so the scale does not stay on g2.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FingerprintIcon extends BaseIcon {
	/**
	 * Stores the inherited size field only; paintGlyph does not read it.
	 */
	public FingerprintIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		
		// Only one transform is ever pushed, so the stack simply holds the caller's transform
		// until the final pop.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());
		// The widest extent, x from 5.17 to 34.83, maps to about 132 to 892 in the caller's space.
		g2.transform(new AffineTransform(25.6f,0,0,25.6f,0,0));
		GeneralPath p0 = new GeneralPath();
		// Each stroke is traced along one edge and back along the other. Short curves, such as the
		// one below, form its rounded end caps.
		p0.moveTo(21.91f, 36.09f);
		p0.curveTo(21.73f, 36.09f, 21.55f, 36.04f, 21.38f, 35.94f);
		p0.curveTo(17.0f, 33.21f, 14.38f, 28.5f, 14.38f, 23.35f);
		p0.curveTo(14.38f, 20.26f, 16.9f, 17.74f, 19.99f, 17.74f);
		p0.curveTo(23.08f, 17.84f, 25.6f, 20.26f, 25.6f, 23.35f);
		p0.curveTo(25.6f, 25.34f, 27.22f, 26.96f, 29.21f, 26.96f);
		p0.curveTo(31.2f, 26.96f, 32.82f, 25.34f, 32.82f, 23.35f);
		p0.curveTo(32.82f, 16.27f, 27.07f, 10.52f, 19.99f, 10.52f);
		p0.curveTo(12.91f, 10.52f, 7.16f, 16.28f, 7.16f, 23.35f);
		p0.curveTo(7.16f, 24.93f, 7.33f, 26.53f, 7.68f, 28.1f);
		p0.curveTo(7.8f, 28.64f, 7.46f, 29.17f, 6.92f, 29.39f);
		p0.curveTo(6.38f, 29.41f, 5.85f, 29.07f, 5.73f, 28.53f);
		p0.curveTo(5.36f, 26.82f, 5.17f, 25.08f, 5.17f, 23.36f);
		p0.curveTo(5.17f, 15.18f, 11.82f, 8.53f, 20.0f, 8.53f);
		p0.curveTo(28.18f, 8.53f, 34.83f, 15.18f, 34.83f, 23.36f);
		p0.curveTo(34.83f, 26.45f, 32.31f, 28.97f, 29.22f, 28.97f);
		p0.curveTo(26.13f, 28.97f, 23.61f, 26.45f, 23.61f, 23.36f);
		p0.curveTo(23.61f, 21.37f, 21.99f, 19.75f, 20.0f, 19.75f);
		p0.curveTo(18.01f, 19.75f, 16.39f, 21.37f, 16.39f, 23.36f);
		p0.curveTo(16.39f, 27.82f, 18.65f, 31.89f, 22.44f, 34.26f);
		p0.curveTo(22.91f, 34.55f, 23.05f, 35.17f, 22.76f, 35.64f);
		p0.curveTo(22.57f, 35.94f, 22.24f, 36.11f, 21.91f, 36.11f);
		p0.closePath();
		// moveTo begins a separate subpath, so this stroke joins the same shape and the single
		// fill below paints it too.
		p0.moveTo(14.11f, 34.92f);
		p0.curveTo(13.79f, 34.92f, 13.48f, 34.77f, 13.29f, 34.79f);
		p0.curveTo(10.99f, 31.21f, 9.78f, 27.36f, 9.78f, 23.35f);
		p0.curveTo(9.78f, 17.71f, 14.36f, 13.13f, 20.0f, 13.13f);
		p0.curveTo(25.64f, 13.13f, 30.22f, 17.72f, 30.22f, 23.35f);
		p0.curveTo(30.22f, 23.9f, 29.77f, 24.35f, 29.22f, 24.35f);
		p0.curveTo(28.67f, 24.35f, 28.22f, 23.9f, 28.22f, 23.35f);
		p0.curveTo(28.22f, 18.82f, 24.53f, 15.13f, 20.0f, 15.13f);
		p0.curveTo(15.47f, 15.13f, 11.78f, 18.82f, 11.78f, 23.35f);
		p0.curveTo(11.78f, 26.95f, 12.87f, 30.4f, 14.93f, 33.35f);
		p0.curveTo(15.25f, 33.8f, 15.14f, 34.43f, 14.68f, 34.74f);
		p0.curveTo(14.51f, 34.96f, 14.31f, 34.92f, 14.11f, 34.92f);
		p0.closePath();
		p0.moveTo(29.22f, 33.57f);
		p0.curveTo(23.59f, 33.57f, 19.0f, 28.99f, 19.0f, 23.35f);
		p0.curveTo(19.0f, 22.8f, 19.45f, 22.35f, 20.0f, 22.35f);
		p0.curveTo(20.55f, 22.35f, 21.0f, 22.8f, 21.0f, 23.35f);
		p0.curveTo(21.0f, 27.88f, 24.69f, 31.57f, 29.22f, 31.57f);
		p0.curveTo(29.32f, 31.57f, 29.42f, 31.57f, 29.52f, 31.56f);
		p0.lineTo(29.65f, 31.56f);
		p0.curveTo(30.19f, 31.52f, 30.67f, 31.94f, 30.71f, 32.49f);
		p0.curveTo(30.74f, 33.04f, 30.32f, 33.51f, 29.77f, 33.55f);
		p0.lineTo(29.65f, 33.55f);
		p0.curveTo(29.5f, 33.57f, 29.36f, 33.58f, 29.21f, 33.58f);
		p0.closePath();
		// This last stroke is the arc above the others. It spans y 3.91 to 11.74, while the
		// highest point of the other strokes is y 8.53.
		p0.moveTo(32.86f, 11.74f);
		p0.curveTo(32.58f, 11.74f, 32.31f, 11.63f, 32.11f, 11.4f);
		p0.curveTo(29.04f, 7.91f, 24.62f, 5.91f, 19.99f, 5.91f);
		p0.curveTo(15.36f, 5.91f, 10.94f, 7.91f, 7.87f, 11.4f);
		p0.curveTo(7.51f, 11.81f, 6.87f, 11.86f, 6.46f, 11.49f);
		p0.curveTo(6.05f, 11.13f, 6.0f, 10.49f, 6.37f, 10.08f);
		p0.curveTo(9.82f, 6.16f, 14.79f, 3.91f, 19.99f, 3.91f);
		p0.curveTo(25.19f, 3.91f, 30.16f, 6.16f, 33.61f, 10.08f);
		p0.curveTo(33.98f, 10.49f, 33.93f, 11.13f, 33.52f, 11.49f);
		p0.curveTo(33.33f, 11.66f, 33.09f, 11.74f, 32.86f, 11.74f);
		p0.closePath();
		// One paint covers every subpath: baseIconColor when active, disabledIconColor otherwise.
		g2.setPaint(active ? baseIconColor : disabledIconColor);
		g2.fill(p0);
		// Restores the caller's transform; without this pop the 25.6 scale would stay on g2.
		g2.setTransform(stack.pop());
	}
}
