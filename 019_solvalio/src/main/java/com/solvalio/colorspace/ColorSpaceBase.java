package com.solvalio.colorspace;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;

/**
 * Base of the PDF colour spaces in this package: the family name, and the java.awt spaces that
 * raster conversions write into.
 */
public abstract class ColorSpaceBase extends PdfColorSpace {

	/**
	 * The java.awt CIEXYZ space that writeBytes output is in; each byte holds a component divided
	 * by redScale, greenScale or blueScale.
	 */
	protected static final ColorSpace srgbSpace = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ);

	protected static final float redScale = srgbSpace.getMaxValue(0);
	protected static final float greenScale = srgbSpace.getMaxValue(1);
	protected static final float blueScale = srgbSpace.getMaxValue(2);

	/**
	 * The sRGB space that packed RGB output is in.
	 */
	protected static final ColorSpace alternateSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	/**
	 * The PDF family name, e.g. "DeviceCMYK" or "Lab".
	 */
	public abstract String getName();

	/**
	 * The short name, as inline images abbreviate it; the family name where there is none.
	 */
	public String getAlias() {
		return getName();
	}

	public String getDescription() {
		return getName();
	}

	/**
	 * One gray byte per pixel, weighting red, green and blue by 0.299, 0.587 and 0.114.
	 */
	public void writeGrayBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos) throws PDFException {
		int[] argb = new int[w * h];
		writeArgbInts(samples, w, h, bpc, argb, 0);
		for (int rgb : argb) {
			buffer[bufferPos++] = (byte) (0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff));
		}
	}

	/**
	 * Three bytes per pixel, red, green and blue.
	 */
	public void writeRgbBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos) throws PDFException {
		int[] argb = new int[w * h];
		writeArgbInts(samples, w, h, bpc, argb, 0);
		for (int rgb : argb) {
			buffer[bufferPos++] = (byte) ((rgb >> 16) & 0xff);
			buffer[bufferPos++] = (byte) ((rgb >> 8) & 0xff);
			buffer[bufferPos++] = (byte) (rgb & 0xff);
		}
	}

	/**
	 * dstSpace.getNumComponents() bytes per pixel, each colour going through RGB into dstSpace.
	 */
	public void convertRasterToSpace(int[] samples, int w, int h, int bpc, byte[] dest, int destPos, ColorSpace dstSpace) throws PDFException {
		int[] argb = new int[w * h];
		writeArgbInts(samples, w, h, bpc, argb, 0);
		float[] rgbValues = new float[3];
		for (int rgb : argb) {
			rgbValues[0] = ((rgb >> 16) & 0xff) / 255f;
			rgbValues[1] = ((rgb >> 8) & 0xff) / 255f;
			rgbValues[2] = (rgb & 0xff) / 255f;
			float[] dstValues = dstSpace.fromRGB(rgbValues);
			for (int i = 0; i < dstSpace.getNumComponents(); i++) {
				dest[destPos++] = (byte) Math.min(255, dstValues[i] * 255);
			}
		}
	}
}
