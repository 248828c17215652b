package com.solvalio.model.color;

import java.awt.color.ColorSpace;

/**
 * The Java2D color spaces the renderers use for masks and device colors.
 */
public final class ColorSpaces {

	/** Linear gray, for soft masks and luminosity. */
	public static final ColorSpace GRAY = ColorSpace.getInstance(ColorSpace.CS_GRAY);

	/** sRGB. */
	public static final ColorSpace RGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	private ColorSpaces() {
	}
}
