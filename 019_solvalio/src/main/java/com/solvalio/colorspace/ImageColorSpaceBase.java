package com.solvalio.colorspace;

/**
 * Base of the spaces whose colours are painted through another space (Pattern, Separation,
 * DeviceN).
 */
public abstract class ImageColorSpaceBase extends ColorSpaceBase {

	/**
	 * The components given back where there is nothing to convert: a single zero.
	 */
	protected float[] defaultComponents = new float[] { 0f };
}
