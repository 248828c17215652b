/*
 * Paints a hand with one raised finger and two arc bands over the fingertip, drawn from fixed path
 * coordinates that are scaled onto the graphics context. The constructor only records the size.
 * paintGlyph saves the caller's transform, applies the scale, fills the hand in baseIconColor and
 * the arcs in color, using disabledIconColor for both when not enabled. It then restores the saved
 * transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FingerprintIcon2 extends BaseIcon {
	public FingerprintIcon2(int size) {
		// Only the inherited size is set here; the colors read in paintGlyph are inherited fields
		// that this class never assigns.
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// The list holds exactly one entry, the caller's transform, which is popped at the end so
		// the scale below does not carry over into later drawing on the same context.
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		xfStack.push(g2d.getTransform());
		// Uniform scale with no translation, so every path coordinate is multiplied by 25.6. For
		// example, the bottom point at y 38.0 lands at 972.8 and the fingertip at y 10.52 lands at
		// about 269.3.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		// The first contour is the outer edge of the hand. It runs from the bottom centre up the
		// left side, over the raised finger (x 16.19 to 21.89, top at y 10.52), across three
		// knuckle bumps, and back down the right side.
		GeneralPath fillPath = new GeneralPath();
		fillPath.moveTo(22.74f, 38.0f);
		fillPath.curveTo(20.02f, 38.0f, 17.45f, 36.94f, 15.52f, 35.02f);
		fillPath.curveTo(13.59f, 33.09f, 12.52f, 30.52f, 12.52f, 27.79f);
		fillPath.lineTo(12.5f, 22.390001f);
		fillPath.curveTo(12.5f, 20.95f, 13.1f, 20.310001f, 13.61f, 20.02f);
		fillPath.curveTo(14.33f, 19.61f, 15.2699995f, 19.69f, 16.189999f, 20.220001f);
		fillPath.lineTo(16.189999f, 13.370001f);
		fillPath.curveTo(16.189999f, 11.800001f, 17.47f, 10.52f, 19.039999f, 10.52f);
		fillPath.curveTo(20.609999f, 10.52f, 21.89f, 11.8f, 21.89f, 13.370001f);
		fillPath.lineTo(21.89f, 15.820001f);
		fillPath.curveTo(22.16f, 15.740001f, 22.439999f, 15.690001f, 22.74f, 15.690001f);
		fillPath.curveTo(24.14f, 15.690001f, 25.31f, 16.710001f, 25.539999f, 18.050001f);
		fillPath.curveTo(25.82f, 17.960001f, 26.119999f, 17.910002f, 26.429998f, 17.910002f);
		fillPath.curveTo(27.589998f, 17.910002f, 28.589998f, 18.610003f, 29.029999f, 19.600002f);
		fillPath.curveTo(29.369999f, 19.460003f, 29.739998f, 19.380003f, 30.119999f, 19.380003f);
		fillPath.curveTo(31.689999f, 19.380003f, 32.969997f, 20.660004f, 32.969997f, 22.230003f);
		fillPath.lineTo(32.989998f, 27.730003f);
		fillPath.curveTo(32.989998f, 33.380005f, 28.399998f, 37.980003f, 22.749998f, 37.990005f);
		fillPath.lineTo(22.729998f, 37.990005f);
		fillPath.closePath();
		// The inner edge of the hand, about 2 units inside the outer one (x 14.5 against 12.5 on
		// the left, y 36 against 38 at the bottom). It winds in the opposite direction to the
		// outer contour, so the default non-zero fill leaves a hole and only an outline band is
		// painted.
		fillPath.moveTo(14.59f, 21.76f);
		fillPath.curveTo(14.59f, 21.76f, 14.5f, 21.92f, 14.5f, 22.380001f);
		fillPath.lineTo(14.52f, 27.78f);
		fillPath.curveTo(14.52f, 29.980001f, 15.38f, 32.05f, 16.93f, 33.600002f);
		fillPath.curveTo(18.48f, 35.15f, 20.54f, 36.000004f, 22.73f, 36.000004f);
		fillPath.lineTo(22.75f, 36.000004f);
		fillPath.curveTo(27.29f, 35.990005f, 30.99f, 32.280003f, 30.99f, 27.740004f);
		fillPath.lineTo(30.97f, 22.240004f);
		fillPath.curveTo(30.97f, 21.770004f, 30.59f, 21.390003f, 30.119999f, 21.390003f);
		fillPath.curveTo(29.649998f, 21.390003f, 29.269999f, 21.770002f, 29.269999f, 22.240004f);
		fillPath.lineTo(29.269999f, 24.460003f);
		fillPath.curveTo(29.269999f, 25.010002f, 28.819998f, 25.460003f, 28.269999f, 25.460003f);
		fillPath.curveTo(27.72f, 25.460003f, 27.269999f, 25.010002f, 27.269999f, 24.460003f);
		fillPath.lineTo(27.269999f, 20.770002f);
		fillPath.curveTo(27.269999f, 20.300003f, 26.89f, 19.920002f, 26.419998f, 19.920002f);
		fillPath.curveTo(25.949997f, 19.920002f, 25.569998f, 20.300001f, 25.569998f, 20.770002f);
		fillPath.lineTo(25.569998f, 23.730003f);
		fillPath.curveTo(25.569998f, 24.280003f, 25.119997f, 24.730003f, 24.569998f, 24.730003f);
		fillPath.curveTo(24.019999f, 24.730003f, 23.569998f, 24.280003f, 23.569998f, 23.730003f);
		fillPath.lineTo(23.569998f, 18.560003f);
		fillPath.curveTo(23.569998f, 18.090004f, 23.189999f, 17.710003f, 22.719997f, 17.710003f);
		fillPath.curveTo(22.249996f, 17.710003f, 21.869997f, 18.090002f, 21.869997f, 18.560003f);
		fillPath.lineTo(21.869997f, 22.990004f);
		fillPath.curveTo(21.869997f, 23.540003f, 21.419996f, 23.990004f, 20.869997f, 23.990004f);
		fillPath.curveTo(20.319998f, 23.990004f, 19.869997f, 23.540003f, 19.869997f, 22.990004f);
		fillPath.lineTo(19.869997f, 13.380004f);
		fillPath.curveTo(19.869997f, 12.910004f, 19.489998f, 12.530004f, 19.019997f, 12.530004f);
		fillPath.curveTo(18.549995f, 12.530004f, 18.169996f, 12.910004f, 18.169996f, 13.380004f);
		fillPath.lineTo(18.169996f, 25.940004f);
		fillPath.curveTo(18.169996f, 26.490004f, 17.719995f, 26.940004f, 17.169996f, 26.940004f);
		fillPath.curveTo(16.619997f, 26.940004f, 16.169996f, 26.490004f, 16.169996f, 25.940004f);
		fillPath.lineTo(16.169996f, 23.690004f);
		fillPath.curveTo(16.169996f, 22.990004f, 15.799996f, 22.330004f, 15.199996f,
				21.980003f);
		fillPath.lineTo(15.199996f, 21.980003f);
		fillPath.curveTo(14.879996f, 21.790003f, 14.629996f, 21.760004f, 14.569996f,
				21.770004f);
		fillPath.closePath();
		// The hand and the arcs take different colors when enabled, but the same disabled color,
		// so a disabled glyph is painted in one tone.
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(fillPath);

		// The outer arc band, centred on (19, 13) with radii 12 and 10, open at the bottom. The
		// small curves at each end round the tips where the band turns from its outer radius to
		// its inner one.
		GeneralPath linePath = new GeneralPath();
		linePath.moveTo(10.24f, 20.66f);
		linePath.curveTo(9.94f, 20.66f, 9.639999f, 20.52f, 9.44f, 20.26f);
		linePath.curveTo(7.8599997f, 18.18f, 6.99f, 15.610001f, 6.99f, 13.0f);
		linePath.curveTo(7.0f, 6.38f, 12.38f, 1.0f, 19.0f, 1.0f);
		linePath.curveTo(25.619999f, 1.0f, 31.0f, 6.38f, 31.0f, 13.0f);
		linePath.curveTo(31.0f, 14.17f, 30.83f, 15.34f, 30.49f, 16.46f);
		linePath.curveTo(30.33f, 16.99f, 29.78f, 17.289999f, 29.24f, 17.13f);
		linePath.curveTo(28.71f, 16.97f, 28.41f, 16.41f, 28.57f, 15.879999f);
		linePath.curveTo(28.85f, 14.94f, 28.99f, 13.969999f, 28.99f, 12.999999f);
		linePath.curveTo(28.99f, 7.489999f, 24.5f, 2.999999f, 18.99f, 2.999999f);
		linePath.curveTo(13.48f, 2.999999f, 8.99f, 7.489999f, 8.99f, 12.999999f);
		linePath.curveTo(8.99f, 15.169999f, 9.71f, 17.32f, 11.03f, 19.05f);
		linePath.curveTo(11.36f, 19.49f, 11.28f, 20.119999f, 10.84f, 20.449999f);
		linePath.curveTo(10.66f, 20.589998f, 10.45f, 20.65f, 10.24f, 20.65f);
		linePath.closePath();
		// The inner arc band, on the same centre with radii 8 and 6. It is a separate closed
		// contour that does not overlap the outer band, so both fill as solid strokes.
		linePath.moveTo(13.35f, 18.13f);
		linePath.curveTo(13.04f, 18.13f, 12.740001f, 17.99f, 12.54f, 17.72f);
		linePath.curveTo(11.53f, 16.34f, 11.0f, 14.709999f, 11.0f, 13.0f);
		linePath.curveTo(11.0f, 8.59f, 14.59f, 5.0f, 19.0f, 5.0f);
		linePath.curveTo(23.41f, 5.0f, 27.0f, 8.59f, 27.0f, 13.0f);
		linePath.curveTo(27.0f, 13.74f, 26.9f, 14.48f, 26.69f, 15.190001f);
		linePath.curveTo(26.54f, 15.72f, 25.99f, 16.03f, 25.45f, 15.88f);
		linePath.curveTo(24.92f, 15.7300005f, 24.61f, 15.17f, 24.76f, 14.64f);
		linePath.curveTo(24.91f, 14.110001f, 24.99f, 13.55f, 24.99f, 13.0f);
		linePath.curveTo(24.99f, 9.690001f, 22.3f, 7.0f, 18.99f, 7.0f);
		linePath.curveTo(15.68f, 7.0f, 12.99f, 9.690001f, 12.99f, 13.0f);
		linePath.curveTo(12.99f, 14.28f, 13.389999f, 15.5f, 14.15f, 16.54f);
		linePath.curveTo(14.48f, 16.990002f, 14.379999f, 17.61f, 13.929999f, 17.94f);
		linePath.curveTo(13.749999f, 18.07f, 13.549999f, 18.130001f, 13.339999f,
				18.130001f);
		linePath.closePath();
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(linePath);

		// Restoring before returning is required. Without it the 25.6 scale would compound on each
		// later paint that uses this context.
		g2d.setTransform(xfStack.pop());
	}
	
}
