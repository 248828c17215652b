package com.solvalio.graphics.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;

/**
 * A PDF colour space: how many components its colours have, and how they map to RGB and to the
 * java.awt colour space that conversions between spaces go through.
 */
public abstract class PdfColorSpace {

	public abstract int getNumComponents();

	public abstract ColorSpace getColorSpace() throws PDFException;

	/**
	 * Opaque packed ARGB for the given components, read in the java.awt space (0..1 per
	 * component for the device spaces).
	 */
	public int toRgb(float[] components) throws PDFException {
		float[] rgb = getColorSpace().toRGB(components);
		return 0xff000000 | (toByte(rgb[0]) << 16) | (toByte(rgb[1]) << 8) | toByte(rgb[2]);
	}

	public float[] toCIEXYZ(float[] components) throws PDFException {
		return getColorSpace().toCIEXYZ(components);
	}

	private static int toByte(float value) {
		return Math.max(0, Math.min(255, Math.round(value * 255)));
	}
}
