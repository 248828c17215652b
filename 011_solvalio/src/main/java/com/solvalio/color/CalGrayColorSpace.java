/*
 * Converts single-component CalGray samples to RGB, gray bytes and XYZ, and exposes the same
 * mapping as a java.awt ColorSpace. Every path starts from the math in toXyz or its copies. The
 * sample is raised to gamma, blended between the black and white points, then rescaled so the
 * white point lands on the base class's referenceWhite. Bulk converters for 8 or fewer bits per
 * component share a 256-entry ARGB table that buildLookupTable fills on first use and keeps in
 * lookupCache. Deeper samples are normalized and converted pixel by pixel, or handed to
 * ImageConverter.
 */
package com.solvalio.color;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.color.ColorSpace;

public class CalGrayColorSpace extends ColorSpaceBase {
	float[] whitePoint;
	float[] blackPoint;
	/**
	 * Exponent applied to the normalized sample before blending between blackPoint and whitePoint.
	 */
	double gamma;
	/**
	 * Null until the first bulk conversion; afterwards it holds an opaque ARGB entry for each
	 * 8-bit sample value.
	 */
	private int[] lookupCache;
	/**
	 * One AWT view per instance; being an inner class it reads this object's fields, so it follows
	 * their current values.
	 */
	private CalGrayAwtSpace awtSpace = new CalGrayAwtSpace();

	public CalGrayColorSpace(PdfArray whitePointArray, PdfArray blackPointArray, PdfObject gammaObj) throws PDFException {
		this.whitePoint = ColorUtil.toFloatArray(whitePointArray, 3, 1.0f);
		this.blackPoint = ColorUtil.toFloatArray(blackPointArray, 3, 0.0f);

		// A missing Gamma entry means a linear curve with exponent 1.0, so a sample of 0.5 gives a
		// blend weight of 0.5.
		if (gammaObj == null)
			gamma = 1.0;
		else
			gamma = ColorUtil.toDouble(gammaObj);
	}

	@Override
	public String getName() {
		return "CalGray";
	}

	@Override
	public String getAltName() {
		return "CalGray";
	}

	@Override
	public int toRgb(float vals[]) {
		float[] xyz = new float[3];
		this.toXyz(vals, xyz);

		float[] rgb = new float[3];

		xyzToRgb(xyz[0], xyz[1], xyz[2], rgb);

		// Channels are clamped and then truncated, not rounded: 0.999 * 255 = 254.7 becomes 254,
		// and an out-of-gamut 1.2 becomes 255 instead of spilling into the next byte.
		int r = (int) (Math.max(0.0f, Math.min(255.0f, rgb[0] * 255.0f)));
		int g = (int) (Math.max(0.0f, Math.min(255.0f, rgb[1] * 255.0f)));
		int b = (int) (Math.max(0.0f, Math.min(255.0f, rgb[2] * 255.0f)));
		return 0xff000000 | r << 16 | g << 8 | b;
	}

	@Override
	public int getComponentCount() {
		return 1;
	}

	@Override
	public void fillRasterAwt(int[] data, int width, int height, int bpc, byte[] dataArray, int offset, java.awt.color.ColorSpace colorSpace) {
		ImageConverter.fillRaster(data, width, height, bpc, dataArray, offset, colorSpace, 1, this);
	}

	@Override
	public void toGrayBytes(int[] data, int width, int height, int bpc, byte[] grayData, int offset) {
		long t1 = System.currentTimeMillis();

		// Each 8-bit sample indexes the cached table directly, and the entry's RGB is reduced with
		// the 0.299/0.587/0.114 luma weights; a pure red entry gives 0.299 * 255 = 76.2, truncated
		// to 76.
		if (bpc == 8) {
			int[] lookupTable = buildLookupTable();

			for (int i = 0; i < width * height; i++) {
				// Find the cooresponding pixel from the lookup resource
				int pixel = lookupTable[data[i]];

				grayData[offset++] = (byte) (.299 * ((pixel & 0x00ff0000) >> 16) + .587 * ((pixel & 0x0000ff00) >> 8) + .114 * ((pixel & 0x000000ff) >> 0));
			}
		} else if (bpc < 8) {
			int[] lookupTable = buildLookupTable();
			// SAMPLE_TO_BYTE for this depth maps each sample to an index into the same 256-entry
			// table, so one table serves every depth below 8.
			int[] lookupValues = ImageConverter.SAMPLE_TO_BYTE[bpc];

			for (int i = 0; i < width * height; i++) {
				// Find the cooresponding pixel from the lookup resource
				int pixel = lookupTable[lookupValues[data[i]]];

				grayData[offset++] = (byte) (.299 * ((pixel & 0x00ff0000) >> 16) + .587 * ((pixel & 0x0000ff00) >> 8) + .114 * ((pixel & 0x000000ff) >> 0));
			}
		} else {
			// Deeper samples go to ImageConverter with a component count of 1 and this space.
			ImageConverter.toGrayBytes(data, width, height, bpc, grayData, offset, 1, this);
		}
		System.out.println("T: " + (System.currentTimeMillis() - t1) + " ms");
	}

	@Override
	public void toRgbBytes(int[] data, int width, int height, int bpc, byte[] buffer, int offset) {

		if (bpc == 8) {
			// Writes three bytes per pixel in R, G, B order and drops alpha, so buffer needs room
			// for offset + 3 * width * height bytes.
			int[] lookupTable = buildLookupTable();

			for (int i = 0; i < width * height; i++) {
				// Find the corresponding pixel from the lookup resource
				int pixel = lookupTable[data[i]];

				buffer[offset++] = (byte) ((pixel & 0x00ff0000) >> 16);
				buffer[offset++] = (byte) ((pixel & 0x0000ff00) >> 8);
				buffer[offset++] = (byte) ((pixel & 0x000000ff) >> 0);
			}
		} else if (bpc < 8) {
			int[] lookupTable = buildLookupTable();
			int[] lookupValues = ImageConverter.SAMPLE_TO_BYTE[bpc];

			for (int i = 0; i < width * height; i++) {
				// Find the cooresponding pixel from the lookup resource
				int pixel = lookupTable[lookupValues[data[i]]];

				buffer[offset++] = (byte) ((pixel & 0x00ff0000) >> 16);
				buffer[offset++] = (byte) ((pixel & 0x0000ff00) >> 8);
				buffer[offset++] = (byte) ((pixel & 0x000000ff) >> 0);
			}
		} else {
			ImageConverter.toRgbBytes(data, width, height, bpc, buffer, offset, 1, this);
		}
	}

	@Override
	public ColorSpace getAwtColorSpace() throws PDFException {
		// Returns the same instance on every call.
		return awtSpace;
	}

	@Override
	public void toImageBytes(int[] data, int width, int height, int bpc, byte[] image, int offset, boolean ca) throws PDFException {
		// Only the component count is passed, not this space, so this space's gamma and white
		// point are not applied here.
		ImageConverter.toImageBytes(data, width, height, bpc, 1, image, offset, ca);
	}

	/**
	 * Fills the caller's xyz array so bulk loops can reuse one buffer. With blackPoint 0 and gamma
	 * 1, a sample of 1 gives x = whitePoint[0], and dividing by whitePoint[0] / referenceWhite[0]
	 * yields exactly referenceWhite[0]; a sample of 0.5 yields half of it.
	 */
	public void toXyz(float vals[], float xyz[]) {
		// Convert the specified component to a CIE XYZ-space value
		float a, x, y, z;

		a = (float) Math.pow(vals[0], gamma);

		x = blackPoint[0] + a * (whitePoint[0] - blackPoint[0]);
		y = blackPoint[1] + a * (whitePoint[1] - blackPoint[1]);
		z = blackPoint[2] + a * (whitePoint[2] - blackPoint[2]);

		xyz[0] = x / (whitePoint[0] / referenceWhite[0]);
		xyz[1] = y / (whitePoint[1] / referenceWhite[1]);
		xyz[2] = z / (whitePoint[2] / referenceWhite[2]);
	}

	@Override
	public float[] toXyzArray(float vals[]) throws PDFException {
		float a = (float) Math.pow(vals[0], gamma);

		float x = blackPoint[0] + a * (whitePoint[0] - blackPoint[0]);
		float y = blackPoint[1] + a * (whitePoint[1] - blackPoint[1]);
		float z = blackPoint[2] + a * (whitePoint[2] - blackPoint[2]);

		x /= whitePoint[0] / referenceWhite[0];
		y /= whitePoint[1] / referenceWhite[1];
		z /= whitePoint[2] / referenceWhite[2];
		return new float[] { x, y, z };
	}

	@Override
	public void toRgbBytesFloat(int[] data, int width, int height, int bpc, byte[] image, int byteOffset, boolean ca) throws PDFException {
		int sampleOffset = 0;
		float[] src = new float[1];
		float[] xyz = new float[3];

		// Largest sample value for the depth: bpc 16 gives 65535, so a sample of 32768 normalizes
		// to about 0.5.
		float multiplier = (int) (Math.pow(2, bpc) - 1);

		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				src[0] = data[sampleOffset++] / multiplier;
				toXyz(src, xyz);
				// Bytes come straight from XYZ divided by the base class's xScale, yScale and
				// zScale, with +0.5 rounding, rather than going through xyzToRgb as toRgbInts
				// does.
				image[byteOffset++] = (byte) ((xyz[0] / xScale * 255f) + 0.5f);
				image[byteOffset++] = (byte) ((xyz[1] / yScale * 255f) + 0.5f);
				image[byteOffset++] = (byte) ((xyz[2] / zScale * 255f) + 0.5f);

				// When ca is set the pixel stride is four bytes, and the fourth byte is skipped
				// and left as it was.
				if (ca)
					byteOffset++;
			}
		}
	}

	@Override
	public void toRgbInts(int[] src, int width, int height, int bpc, int[] dest, int offset) throws PDFException {
		// Handle the optimized cases of 8 or less bpc with the pre computed lookup table.
		int[] lookupTable = buildLookupTable();

		if (bpc == 8) {
			for (int i = 0; i < width * height; i++) {
				dest[offset++] = lookupTable[src[i]];
			}
		} else if (bpc < 8) {
			int[] lookupValues = ImageConverter.SAMPLE_TO_BYTE[bpc];

			for (int i = 0; i < width * height; i++) {
				dest[offset++] = lookupTable[lookupValues[src[i]]];
			}
		} else {
			int sampleOffset = 0;
			float[] rgb = new float[3];
			float[] components = new float[1];
			float[] xyz = new float[3];

			// Per-pixel path for deep samples: it normalizes by 2^bpc - 1, then rounds with +0.5
			// and clamps each channel, whereas toRgb truncates.
			float multiplier = (int) (Math.pow(2, bpc) - 1);
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					components[0] = src[sampleOffset++] / multiplier;
					toXyz(components, xyz);
					xyzToRgb(xyz[0], xyz[1], xyz[2], rgb);
					dest[offset++] = 0xff000000 | Math.max(0, Math.min(255, (int) (rgb[0] * 255f + 0.5f))) << 16 | Math.max(0, Math.min(255, (int) (rgb[1] * 255f + 0.5f))) << 8 | Math.max(0, Math.min(255, (int) (rgb[2] * 255f + 0.5f)));
				}
			}
		}
	}

	/**
	 * Runs 0..255, normalized as i / 255, through toXyz and xyzToRgb once per instance, so index
	 * 255 is sample 1.0, the white point. Later calls return the same array, so callers must not
	 * modify it.
	 */
	private int[] buildLookupTable() {
		if (lookupCache == null) {
			float[] rgb = new float[3];
			float[] components = new float[1];
			float[] xyz = new float[3];
			lookupCache = new int[256];

			for (int i = 0; i < 256; i++) {
				components[0] = i / 255f;
				toXyz(components, xyz);
				xyzToRgb(xyz[0], xyz[1], xyz[2], rgb);
				lookupCache[i] = 0xff000000 | Math.max(0, Math.min(255, (int) (rgb[0] * 255f + 0.5f))) << 16 | Math.max(0, Math.min(255, (int) (rgb[1] * 255f + 0.5f))) << 8 | Math.max(0, Math.min(255, (int) (rgb[2] * 255f + 0.5f)));
			}
		}
		return lookupCache;
	}

	/**
	 * Holds the single value 0.0, and getDefaultDecode returns this same static array on every
	 * call.
	 */
	private static final float DEFAULT_VALUES[] = { 0.0f };

	@Override
	public float[] getDefaultDecode() {
		return DEFAULT_VALUES;
	}

	/**
	 * Adapter that lets java.awt code treat this space as a one-channel gray ColorSpace, using the
	 * outer whitePoint, blackPoint and gamma.
	 */
	private class CalGrayAwtSpace extends ColorSpace {
		private CalGrayAwtSpace() {
			super(TYPE_GRAY, 1);
		}

		@Override
		public float[] fromCIEXYZ(float[] xyz) {
			// Undoes the referenceWhite scaling, recovers the blend weight separately on each
			// axis, then averages the three weights and undoes gamma to give one gray value.
			float x = xyz[0] / (referenceWhite[0] / whitePoint[0]);
			float y = xyz[1] / (referenceWhite[1] / whitePoint[1]);
			float z = xyz[2] / (referenceWhite[2] / whitePoint[2]);

			float alpha = (x - blackPoint[0]) / (whitePoint[0] - blackPoint[0]);
			float beta = (y - blackPoint[1]) / (whitePoint[1] - blackPoint[1]);
			// This local named gamma shadows the outer field, which is why the exponent below is
			// reached through CalGrayColorSpace.this.gamma.
			float gamma = (z - blackPoint[2]) / (whitePoint[2] - blackPoint[2]);

			// Taking the 1/gamma root of the averaged weights inverts toCIEXYZ: with gamma 2, a
			// weight of 0.25 on every axis returns sqrt(0.25) = 0.5.
			return new float[] { (float) Math.pow((alpha + beta + gamma) / 3, 1.0 / CalGrayColorSpace.this.gamma) };
		}

		@Override
		public float[] toCIEXYZ(float[] colorvalue) {
			// No local gamma exists in this method, so this is the outer field; the steps mirror
			// toXyz.
			float a = (float) Math.pow(colorvalue[0], gamma);

			float x = blackPoint[0] + a * (whitePoint[0] - blackPoint[0]);
			float y = blackPoint[1] + a * (whitePoint[1] - blackPoint[1]);
			float z = blackPoint[2] + a * (whitePoint[2] - blackPoint[2]);

			x /= whitePoint[0] / referenceWhite[0];
			y /= whitePoint[1] / referenceWhite[1];
			z /= whitePoint[2] / referenceWhite[2];
			return new float[] { x, y, z };
		}

		@Override
		public float[] toRGB(float[] colorvalue) {
			float[] xyz = toCIEXYZ(colorvalue);
			// RGB goes through XYZ in both directions using the base class's xyzSpace.
			return xyzSpace.toRGB(xyz);
		}

		@Override
		public float[] fromRGB(float[] rgbvalue) {
			float[] xyz = xyzSpace.fromRGB(rgbvalue);
			return fromCIEXYZ(xyz);
		}
	}
}
