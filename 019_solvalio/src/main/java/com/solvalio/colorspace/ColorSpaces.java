package com.solvalio.colorspace;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.color.DeviceRGB;

import java.awt.color.ColorSpace;

/**
 * The colour spaces shared by all documents.
 */
public final class ColorSpaces {

	/**
	 * The java.awt sRGB space RGB output is written in.
	 */
	public static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	private ColorSpaces() {
	}

	/**
	 * The space colours are in where nothing names one: DeviceRGB.
	 */
	public static PdfColorSpace getDefault() {
		return DeviceRGB.getInstance();
	}
}
