/*
 * Draws a speech-bubble outline with a tail at the lower left, plus a return arrow set into the
 * bubble's lower-right corner. Both are filled shapes on a grid scaled up by 25.6. The scaleImage
 * flag chooses the paints. When it is true, the bubble uses baseIconColor and the arrow uses
 * color; when it is false, both use disabledIconColor. The caller's transform is saved first and
 * restored last.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentBadgeIcon extends BaseIcon {
	public DocumentBadgeIcon (int imageDim) {
		size = imageDim;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean scaleImage) {
		LinkedList<AffineTransform> transformQ = new LinkedList<>();
		transformQ.push(g2d.getTransform());
		// The grid spans about 3 to 38, so the 25.6 scale maps it to roughly 77 to 973 units. For
		// example, the bubble's outer right edge at 37 lands at 947.2.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		// First the speech bubble outline
		GeneralPath badge = new GeneralPath();

		// The bubble is filled rather than stroked. The path traces the outer edge (3 to 37) and
		// then returns along an inner edge (5 to 35), so the filled band is two units wide.
		badge.moveTo(6.0f, 3.0f);
		badge.curveTo(4.350002f, 3.0f, 3.0f, 4.350002f, 3.0f, 6.0f);
		badge.lineTo(3.0f, 29.0f);
		badge.curveTo(3.0f, 30.649998f, 4.350002f, 32.0f, 6.0f, 32.0f);
		badge.lineTo(9.0390625f, 32.0f);
		badge.lineTo(9.009766f, 35.970703f);
		badge.curveTo(8.999765f, 36.540703f, 9.319844f, 37.060314f, 9.839844f, 37.320312f);
		badge.curveTo(10.049844f, 37.430313f, 10.279766f, 37.48047f, 10.509766f, 37.48047f);
		badge.curveTo(10.829764f, 37.48047f, 11.149921f, 37.37992f, 11.419922f, 37.16992f);

		// The outer bottom edge stops at x 19.523 and the right side stops at y 17.979. This
		// leaves the bubble's lower-right corner open for the arrow.
		badge.lineTo(18.15039f, 32.0f);
		badge.lineTo(19.523f, 32.0f);
		badge.lineTo(19.523f, 30.0f);
		badge.lineTo(18.160156f, 30.0f);
		badge.curveTo(17.720158f, 30.0f, 17.289454f, 30.140158f, 16.939453f, 30.410156f);
		badge.lineTo(11.019531f, 34.94922f);
		badge.lineTo(11.039062f, 32.009766f);
		badge.curveTo(11.039062f, 31.479765f, 10.840937f, 30.969843f, 10.4609375f, 30.589844f);
		badge.curveTo(10.080938f, 30.209845f, 9.579062f, 30.0f, 9.0390625f, 30.0f);
		badge.lineTo(6.0f, 30.0f);
		badge.curveTo(5.450001f, 30.0f, 5.0f, 29.55f, 5.0f, 29.0f);
		badge.lineTo(5.0f, 6.0f);
		badge.curveTo(5.0f, 5.450001f, 5.450001f, 5.0f, 6.0f, 5.0f);
		badge.lineTo(34.009766f, 5.0f);
		badge.curveTo(34.559765f, 5.0f, 35.009766f, 5.450001f, 35.009766f, 6.0f);
		badge.lineTo(35.009766f, 17.979f);
		badge.lineTo(37.0f, 17.979f);
		badge.lineTo(37.0f, 6.0f);
		badge.curveTo(37.0f, 4.350002f, 35.649998f, 3.0f, 34.0f, 3.0f);
		badge.closePath();
		
		g2d.setPaint(scaleImage ? baseIconColor : disabledIconColor);
		g2d.fill(badge);
		
		// Now the return arrow
		GeneralPath check = new GeneralPath();
		// The arrow's loop reaches x 38.01, one unit past the bubble's outer edge. Its head points
		// left, with the tip at (22.52, 30.98).
		check.moveTo(30.859938f, 21.977886f);
		check.lineTo(30.859938f, 23.977886f);
		check.lineTo(33.010326f, 23.977886f);
		check.curveTo(34.67902f, 23.977886f, 36.010326f, 25.309193f, 36.010326f, 26.977886f);
		check.curveTo(36.010326f, 28.64658f, 34.67902f, 29.977886f, 33.010326f, 29.977886f);
		check.lineTo(25.934155f, 29.977886f);
		check.lineTo(28.234936f, 27.688824f);
		check.lineTo(26.81306f, 26.266949f);
		check.lineTo(22.81306f, 30.266949f);
		check.curveTo(22.623062f, 30.466948f, 22.524f, 30.717888f, 22.524f, 30.977886f);
		check.curveTo(22.524f, 31.237886f, 22.62306f, 31.488825f, 22.813063f, 31.688824f);
		check.lineTo(26.813063f, 35.688824f);
		check.lineTo(28.23494f, 34.26695f);
		check.lineTo(25.934158f, 31.977886f);
		check.lineTo(33.01033f, 31.977886f);
		check.curveTo(35.7599f, 31.977886f, 38.01033f, 29.727455f, 38.01033f, 26.977886f);
		check.curveTo(38.01033f, 24.228313f, 35.7599f, 21.977886f, 33.01033f, 21.977886f);
		check.closePath();
		
		// This is the only part that uses color, so a custom color never tints the bubble.
		g2d.setPaint(scaleImage ? color : disabledIconColor);
		g2d.fill(check);		

		g2d.setTransform(transformQ.pop());
	}
}
