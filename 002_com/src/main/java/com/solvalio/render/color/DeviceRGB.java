package com.solvalio.render.color;

import com.solvalio.colorspace.ColorSpaceBase;

import java.awt.color.ColorSpace;

/**
 * The DeviceRGB colour space, one shared instance: red, green and blue, 0..1 each, read as sRGB.
 */
public class DeviceRGB extends ColorSpaceBase {
	private static final DeviceRGB INSTANCE = new DeviceRGB();

	private DeviceRGB() {
	}

	public static DeviceRGB getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "DeviceRGB"; //$NON-NLS-1$
	}

	@Override
	public int getNumComponents() {
		return 3;
	}

	@Override
	public ColorSpace getColorSpace() {
		return alternateSpace;
	}
}
