/*
 * Paints a certificate glyph: a document frame with a rosette and two ribbon tails over its lower
 * right corner, filled as two shapes in separate colours. The constructor stores only the size.
 * paintGlyph, an override of BaseIcon's hook, first saves the caller's transform and scales a
 * 40-unit coordinate space onto it. It then fills the frame in baseIconColor and the rosette in
 * color, switching both to disabledIconColor when enabled is false, and finally restores the saved
 * transform.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CertificateIcon extends BaseIcon {
	/**
	 * Only size is set here; color and the other colour fields stay as BaseIcon leaves them.
	 */
	public CertificateIcon(int size) {
		this.size = size;
	}
	
	/*******************************************************************************
	 * Painting
	 ******************************************************************************/
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Holds the caller's transform so it can be restored at the end; without that step the
		// 25.6 scale applied below would stay on the Graphics2D after this method returns.
		LinkedList<AffineTransform> stack= new LinkedList<AffineTransform>();

		// Store transform and set our own:
		stack.push(g2d.getTransform());

		// Scale such that internal path data in units of 40:
		g2d.transform(new AffineTransform(40f/1.5625f, 0, 0, 40f/1.5625f, 0, 0));
		
		// Artwork:
		GeneralPath doc = new GeneralPath();
		// The scale 40/1.5625 = 25.6 makes the 0 to 40 range of the coordinates below span 1024
		// units of the incoming space. The frame is one contour, traced along its outer edge and
		// back along its inner edge, forming a 2-unit rounded border from x 6 to 34 and y 2 to 38.
		// It stops at x 20 on the bottom and at y 12 on the right, leaving the lower right corner
		// open for the rosette.
		doc.moveTo(20, 38.0f);
		doc.lineTo(9, 38.0f);
		doc.curveTo(7.35f, 38.0f, 6.0, 36.65f, 6.0, 35f);
		doc.lineTo(6, 5f);
		doc.curveTo(6, 3.35f, 7.35f, 2f, 9f, 2f);
		doc.lineTo(31f, 2f);
		doc.curveTo(32.65f, 2f, 34f, 3.35f, 34f, 5f);
		doc.lineTo(34, 12f);
		doc.lineTo(32, 12f);
		doc.lineTo(32, 5f);
		doc.curveTo(32f, 4.45f, 31.55f, 4.0f, 31f, 4f);
		doc.lineTo(9, 4.0f);
		doc.curveTo(8.45f, 4.0f, 8, 4.45f, 8f, 5f);
		doc.lineTo(8.0f, 35.0f);
		doc.curveTo(8, 35.55f, 8.45f, 36.0f, 9f, 36.0f);
		doc.lineTo(20.0f, 36.0f);
		doc.lineTo(20, 38.0f);
		doc.closePath();

		// When disabled, the frame and the rosette share disabledIconColor, so the whole glyph
		// turns one tone.
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(doc);

		// The first contour is the scalloped rim of the rosette, running down into two tails that
		// end at y 38 with a V notch between them at (28.92, 35.5). The later contours are the
		// inner edge of the gap between the tails, a star-shaped inner edge of the rim, and two
		// circles.
		GeneralPath ribbon = new GeneralPath();
		ribbon.moveTo(32.75f, 38);
		ribbon.curveTo(32.38f, 38, 32.02f, 37.88f, 31.73f, 37.66f);
		ribbon.lineTo(28.92f, 35.5f);
		ribbon.lineTo(26.11f, 37.66f);
		ribbon.curveTo(25.61f, 38.05f, 24.91f, 38.11f, 24.33f, 37.829998f);
		ribbon.curveTo(23.78f, 37.559998f, 23.44f, 37.019997f, 23.44f, 36.429996f);
		ribbon.lineTo(23.44f, 28.849997f);
		ribbon.lineTo(22.03f, 28.579996f);
		ribbon.curveTo(21.570002f, 28.489996f, 21.18f, 28.209995f, 20.95f, 27.809996f);
		ribbon.curveTo(20.720001f, 27.409996f, 20.67f, 26.929996f, 20.820002f, 26.489996f);
		ribbon.lineTo(21.500002f, 24.519997f);
		ribbon.lineTo(20.190002f, 22.899996f);
		ribbon.curveTo(19.900002f, 22.539995f, 19.780003f, 22.069996f, 19.860003f, 21.619995f);
		ribbon.curveTo(19.940002f, 21.159996f, 20.210003f, 20.759995f, 20.610003f, 20.529995f);
		ribbon.lineTo(22.400002f, 19.459995f);
		ribbon.lineTo(22.440002f, 17.369995f);
		ribbon.curveTo(22.440002f, 16.909996f, 22.660002f, 16.469995f, 23.010002f, 16.169994f);
		ribbon.curveTo(23.360003f, 15.869994f, 23.830002f, 15.739994f, 24.290003f,
			15.819994f);
		ribbon.lineTo(26.350002f, 16.149994f);
		ribbon.lineTo(27.720003f, 14.579994f);
		ribbon.curveTo(28.330004f, 13.879994f, 29.530003f, 13.879994f, 30.130003f, 14.579994f);
		ribbon.lineTo(31.500004f, 16.149994f);
		ribbon.lineTo(33.560005f, 15.819994f);
		ribbon.curveTo(34.010006f, 15.749994f, 34.480003f, 15.879994f, 34.840004f, 16.169994f);
		ribbon.curveTo(35.190002f, 16.469994f, 35.400005f, 16.899994f, 35.410004f, 17.369995f);
		ribbon.lineTo(35.450005f, 19.449995f);
		ribbon.lineTo(37.240005f, 20.519995f);
		ribbon.curveTo(37.640007f, 20.759995f, 37.910004f, 21.159994f, 37.990005f, 21.609995f);
		ribbon.curveTo(38.070007f, 22.059996f, 37.950005f, 22.529995f, 37.660004f, 22.889996f);
		ribbon.lineTo(36.350002f, 24.509996f);
		ribbon.lineTo(37.030003f, 26.479996f);
		ribbon.curveTo(37.180004f, 26.919996f, 37.13f, 27.399996f, 36.9f, 27.799995f);
		ribbon.curveTo(36.670002f, 28.199995f, 36.280003f, 28.479996f, 35.82f, 28.569996f);
		ribbon.lineTo(34.41f, 28.839996f);
		ribbon.lineTo(34.41f, 36.42f);
		ribbon.curveTo(34.41f, 37.01f, 34.07f, 37.55f, 33.52f, 37.82f);
		ribbon.curveTo(33.28f, 37.94f, 33.03f, 37.989998f, 32.77f, 37.989998f);
		ribbon.closePath();
		// GeneralPath defaults to the non-zero winding rule, so each inner contour shows as a
		// cut-out only where it winds opposite to the contour around it; reversing a point order
		// here can fill a hole in.
		ribbon.moveTo(28.92f, 32.98f);
		ribbon.lineTo(32.4f, 35.65f);
		ribbon.lineTo(32.4f, 31.690002f);
		ribbon.curveTo(32.300003f, 31.760002f, 32.190002f, 31.810003f, 32.07f, 31.860003f);
		ribbon.curveTo(31.63f, 32.020004f, 31.15f, 31.980003f, 30.75f, 31.750002f);
		ribbon.lineTo(28.93f, 30.740002f);
		ribbon.lineTo(27.11f, 31.750002f);
		ribbon.curveTo(26.710001f, 31.970001f, 26.220001f, 32.010002f, 25.79f, 31.850002f);
		ribbon.curveTo(25.67f, 31.810001f, 25.560001f, 31.750002f, 25.460001f, 31.680002f);
		ribbon.lineTo(25.460001f, 35.640003f);
		ribbon.lineTo(28.94f, 32.97f);
		ribbon.closePath();
		ribbon.moveTo(22.86f, 26.7f);
		ribbon.lineTo(25.54f, 27.220001f);
		ribbon.lineTo(26.52f, 29.77f);
		ribbon.lineTo(28.91f, 28.44f);
		ribbon.lineTo(31.3f, 29.77f);
		ribbon.lineTo(32.28f, 27.220001f);
		ribbon.lineTo(34.96f, 26.7f);
		ribbon.lineTo(34.07f, 24.12f);
		ribbon.lineTo(35.79f, 22f);
		ribbon.lineTo(33.45f, 20.59f);
		ribbon.lineTo(33.4f, 17.86f);
		ribbon.lineTo(30.7f, 18.29f);
		ribbon.lineTo(28.91f, 16.230001f);
		ribbon.lineTo(27.119999f, 18.29f);
		ribbon.lineTo(24.419998f, 17.86f);
		ribbon.lineTo(24.369999f, 20.59f);
		ribbon.lineTo(22.029999f, 22f);
		ribbon.lineTo(23.749998f, 24.119999f);
		ribbon.lineTo(22.859999f, 26.699999f);
		ribbon.closePath();
		ribbon.moveTo(36.09f, 21.63f);
		ribbon.curveTo(36.09f, 21.63f, 36.09f, 21.63f, 36.09f, 21.63f);
		ribbon.lineTo(36.09f, 21.63f);
		ribbon.closePath();
		ribbon.moveTo(29.22f, 15.86f);
		ribbon.lineTo(29.22f, 15.86f);
		ribbon.closePath();
		// This circle is centred at (28.92, 22.97) with radius 3.16 (28.92 - 25.76), built from
		// four Bezier quarter arcs; the circle after it shares the centre with radius 1.16 (28.92
		// - 27.76).
		ribbon.moveTo(28.92f, 26.13f);
		ribbon.curveTo(27.18f, 26.13f, 25.76f, 24.71f, 25.76f, 22.97f);
		ribbon.curveTo(25.76f, 21.23f, 27.18f, 19.81f, 28.92f, 19.81f);
		ribbon.curveTo(30.66f, 19.81f, 32.08f, 21.23f, 32.08f, 22.97f);
		ribbon.curveTo(32.08f, 24.71f, 30.660002f, 26.13f, 28.920002f, 26.13f);
		ribbon.closePath();
		ribbon.moveTo(28.92f, 21.82f);
		ribbon.curveTo(28.28f, 21.82f, 27.76f, 22.34f, 27.76f, 22.98f);
		ribbon.curveTo(27.76f, 23.619999f, 28.28f, 24.14f, 28.92f, 24.14f);
		ribbon.curveTo(29.56f, 24.14f, 30.08f, 23.619999f, 30.08f, 22.98f);
		ribbon.curveTo(30.08f, 22.34f, 29.56f, 21.82f, 28.92f, 21.82f);
		ribbon.closePath();

		// The rosette follows color while the frame follows baseIconColor, so changing color tints
		// only the rosette.
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(ribbon);

		// Revert transform
		g2d.setTransform(stack.pop());
	}
}
