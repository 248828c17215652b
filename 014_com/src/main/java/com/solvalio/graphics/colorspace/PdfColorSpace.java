package com.solvalio.graphics.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.Color;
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

	/**
	 * The colour of the given components, opaque, to paint with.
	 */
	public Color toPaint(float[] components) throws PDFException {
		return new Color(toRgb(components));
	}

	public float[] toCIEXYZ(float[] components) throws PDFException {
		return getColorSpace().toCIEXYZ(components);
	}

	/**
	 * The components of the space colours finally land in; a device or CIE space is its own, so
	 * the array comes back as given.
	 */
	public float[] toComponents(float[] components) throws PDFException {
		return components;
	}

	/**
	 * The sample that writeArgbInts and writeBytes read as 1: the largest sample of bpc bits.
	 */
	protected float getSampleMax(int bpc) {
		return (1 << bpc) - 1;
	}

	/**
	 * One opaque ARGB int per pixel from interleaved samples of bpc bits, written from index on.
	 */
	public void writeArgbInts(int[] inComps, int width, int height, int bpc, int[] outInts, int index) throws PDFException {
		float max = getSampleMax(bpc);
		float[] comps = new float[getNumComponents()];
		int in = 0;
		for (int p = 0; p < width * height; p++) {
			for (int c = 0; c < comps.length; c++)
				comps[c] = inComps[in++] / max;
			outInts[index++] = toRgb(comps);
		}
	}

	/**
	 * Three bytes per pixel in the java.awt CIEXYZ space, each scaled by that space's maximum;
	 * skip leaves one byte free after each pixel.
	 */
	public void writeBytes(int[] inComps, int width, int height, int bpc, byte[] outBytes, int index, boolean skip) throws PDFException {
		ColorSpace xyzSpace = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ);
		float max = getSampleMax(bpc);
		float[] comps = new float[getNumComponents()];
		int in = 0;
		for (int p = 0; p < width * height; p++) {
			for (int c = 0; c < comps.length; c++)
				comps[c] = inComps[in++] / max;
			float[] xyz = toCIEXYZ(comps);
			for (int c = 0; c < 3; c++)
				outBytes[index++] = (byte) toByte(xyz[c] / xyzSpace.getMaxValue(c));
			if (skip)
				index++;
		}
	}

	/**
	 * The samples themselves, one byte per component scaled to 8 bits, in this space's own
	 * components; skip leaves one byte free after each pixel.
	 */
	public void writeRgbBytesFlagged(int[] inComps, int width, int height, int bpc, byte[] outBytes, int index, boolean skip)
			throws PDFException {
		float max = (1 << bpc) - 1;
		int n = getNumComponents();
		int in = 0;
		for (int p = 0; p < width * height; p++) {
			for (int c = 0; c < n; c++)
				outBytes[index++] = (byte) toByte(inComps[in++] / max);
			if (skip)
				index++;
		}
	}

	private static int toByte(float value) {
		return Math.max(0, Math.min(255, Math.round(value * 255)));
	}
}
