package com.solvalio.render.color;

import com.solvalio.colorspace.ColorSpaceBase;

import java.awt.color.ColorSpace;

/**
 * The DeviceGray colour space, one shared instance: one component, 0 black to 1 white.
 */
public class DeviceGray extends ColorSpaceBase {
	private static final DeviceGray INSTANCE = new DeviceGray();

	private static final ColorSpace graySpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);

	private DeviceGray() {
	}

	public static DeviceGray getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "DeviceGray"; //$NON-NLS-1$
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	@Override
	public ColorSpace getColorSpace() {
		return graySpace;
	}

	/**
	 * The gray level taken as it is for red, green and blue, as the g operator paints it: 0.5
	 * gives 128 in each.
	 */
	@Override
	public int toRgb(float[] components) {
		int g = Math.max(0, Math.min(255, Math.round(components[0] * 255)));
		return 0xff000000 | (g << 16) | (g << 8) | g;
	}
}
