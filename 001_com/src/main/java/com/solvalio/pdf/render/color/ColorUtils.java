package com.solvalio.pdf.render.color;

import java.awt.Color;

/**
 * Colour helpers of the renderer.
 */
public class ColorUtils {

	/**
	 * The colour relabelled in the tint: black becomes the tint, white stays white, and the greys
	 * between are blended by their lightness. The result is the red, green and blue parts, 0 to 1.
	 */
	public static float[] tintColor(Color c, Color tint) {
		float lightness = (0.299f * c.getRed() + 0.587f * c.getGreen() + 0.114f * c.getBlue()) / 255f;
		float[] t = tint.getRGBColorComponents(null);
		float[] result = new float[3];
		for (int i = 0; i < 3; i++) {
			result[i] = t[i] + (1f - t[i]) * lightness;
		}
		return result;
	}
}
