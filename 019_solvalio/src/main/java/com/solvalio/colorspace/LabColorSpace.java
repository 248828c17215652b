/*
 * Decodes CIE L*a*b* colours and sample buffers into RGB, grey or scaled XYZ output. L* is fixed
 * to 0..100, while the a* and b* bounds live in xRange and yRange; these are set once by the
 * constructor and reused by every decoding step, including the inner LabConverter. Each path maps
 * Lab to XYZ through labToXyzComponent, scaling by the D65 white point when RGB follows and by D50
 * for raw XYZ bytes. getColorSpace exposes LabConverter so java.awt code converts through the same
 * ranges.
 */
package com.solvalio.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;

public class LabColorSpace extends CieColorSpaceBase {
	/**
	 * Bounds for a*, default -100..100; toRgb clamps to them and the buffer methods stretch
	 * normalized samples across them.
	 */
	private float[] xRange = new float[] { -100f, 100f };
	/**
	 * Bounds for b*, used the same way.
	 */
	private float[] yRange = new float[] { -100f, 100f };
	
	private static final double LAB_OFFSET = 16.0 / 116.0;
	private LabConverter converter = new LabConverter();

	/**
	 * The f value where the inverse curve switches from cubic to linear.
	 */
	private static final float DELTA_THRESHOLD = 6f / 29f;
	/**
	 * Equals 3·(6/29)², so at f=6/29 both pieces give about 0.008856 and the curve is continuous.
	 */
	private static final float LINEAR_SLOPE = 0.12841855f;
	private static final float LAB_OFFSET_FLOAT = (float) LAB_OFFSET;

	/**
	 * Only the first two entries of range (for a*) and of intent (for b*) are read; null keeps
	 * -100..100. whitePoint and blackPoint are not read here.
	 */
	public LabColorSpace(float[] whitePoint, float[] blackPoint, float[] range, float[] intent) {
		if (range != null) {
			xRange[0] = range[0];
			xRange[1] = range[1];
		}
		if (intent != null) {
			yRange[0] = intent[0];
			yRange[1] = intent[1];
		}
	}

	public String getName() {
		return "Lab";
	}
	
	@Override
	public String getAlias() {
		return "Lab";
	}

	/**
	 * Takes unscaled L*, a*, b* and clamps each first. L=50, a=b=0 gives f=66/116≈0.569 on all
	 * three axes, cubed ≈0.184, times each D65 white point component.
	 */
	public int toRgb(float[] argb) {
		float L = Math.min(Math.max(0, argb[0]), 100);
		float a = Math.min(Math.max(xRange[0], argb[1]), xRange[1]);
		float b = Math.min(Math.max(yRange[0], argb[2]), yRange[1]);

		float fx = (L + 16f) / 116f + (a / 500f);
		float fy = (L + 16f) / 116f;
		float fz = (L + 16f) / 116f - (b / 200f);
		float x = whitePointD65[0] * labToXyzComponent(fx);
		float y = whitePointD65[1] * labToXyzComponent(fy);
		float z = whitePointD65[2] * labToXyzComponent(fz);

		float[] rgb = new float[3];
		xyzToRgb(x, y, z, rgb);

		return (255 << 24) | (((int) (rgb[0] * 255 + 0.5)) << 16) | (((int) (rgb[1] * 255 + 0.5)) << 8) | ((int) (rgb[2] * 255 + 0.5));
	}

	public float[] toComponents(float[] argb) {
		return argb;
	}

	public int getNumComponents() {
		return 3;
	}

	private float labToXyzComponent(float f) {
		// Cubes f at or above 6/29, otherwise uses the linear piece; L=0 gives f=16/116 and 0.
		return f >= DELTA_THRESHOLD ? (float) Math.pow(f, 3) : LINEAR_SLOPE * (f - LAB_OFFSET_FLOAT);
	}

	/**
	 * Samples arrive in triples scaled to 0..2^bpc-1, with L mapped to 0..100 and a, b to their
	 * ranges. At bpc 8 with -100..100, 255 gives L=100 and a sample of 128 gives
	 * -100+128/255*200≈0.39. Output is opaque ARGB from outRGBInts[index] on.
	 */
	public void writeArgbInts(int[] inComps, int width, int height, int bpc, int[] outRGBInts, int index) throws PDFException {
		int lr;
		int lc;
		int inIndex = 0;
		// bpc 1 gives max 1, bpc 8 gives 255.
		float max = (int) (Math.pow(2, bpc) - 1);
		float[] xyz = new float[3];

		for (lr = 0; lr < height; lr++) {
			for (lc = 0; lc < width; lc++) {
				float fL = inComps[inIndex++] / max * 100;
				float fa = xRange[0] + (inComps[inIndex++] / max) * (xRange[1] - xRange[0]);
				float fb = yRange[0] + (inComps[inIndex++] / max) * (yRange[1] - yRange[0]);

				float fy = (fL + 16f) / 116.0f;
				float fx = fy + fa / 500f;
				float fz = fy - fb / 200f;

				float x = whitePointD65[0] * labToXyzComponent(fx);
				float y = whitePointD65[1] * labToXyzComponent(fy);
				float z = whitePointD65[2] * labToXyzComponent(fz);

				// xyz is reused to receive the RGB result.
				xyzToRgb(x, y, z, xyz);
				int r = (int) (xyz[0] * 255.0f + 0.5f);
				int g = (int) (xyz[1] * 255.0f + 0.5f);
				int b = (int) (xyz[2] * 255.0f + 0.5f);

				outRGBInts[index++] = 255 << 24 | r << 16 | g << 8 | b;
			}
		}
	}

	/**
	 * Same decoding, but it scales by D50 and writes X, Y, Z divided by the inherited redScale,
	 * greenScale and blueScale as bytes; skip leaves one byte untouched after each pixel.
	 */
	public void writeBytes(int[] inComps, int width, int height, int bpc, byte[] outComps, int compIndex, boolean skip)
																														throws PDFException {
		int lr;
		int lc;
		int index = 0;
		float max = (int) (Math.pow(2, bpc) - 1);

		for (lr = 0; lr < height; lr++) {
			for (lc = 0; lc < width; lc++) {
				float fL = inComps[index++] / max * 100;
				float fa = xRange[0] + (inComps[index++] / max) * (xRange[1] - xRange[0]);
				float fb = yRange[0] + (inComps[index++] / max) * (yRange[1] - yRange[0]);

				float fy = (fL + 16f) / 116.0f;
				float fx = fy + fa / 500f;
				float fz = fy - fb / 200f;

				float x = whitePointD50[0] * labToXyzComponent(fx);
				float y = whitePointD50[1] * labToXyzComponent(fy);
				float z = whitePointD50[2] * labToXyzComponent(fz);

				outComps[compIndex++] = (byte) (x / redScale * 255 + 0.5f);
				outComps[compIndex++] = (byte) (y / greenScale * 255 + 0.5f);
				outComps[compIndex++] = (byte) (z / blueScale * 255 + 0.5f);

				if (skip)
					compIndex++;
			}
		}
	}

	/**
	 * Writes one byte per pixel: the toRgb result is reduced to luma with weights 0.299, 0.587 and
	 * 0.114, so pure red gives 76.
	 */
	public void writeRgbBytes(int[] inComps, int width, int height, int bpc, byte[] outRGBBytes, int index) {
		float[] lab = new float[3];
		float max = (int) (Math.pow(2, bpc) - 1);
		int compIndex = 0;

		for (int lr = 0; lr < height; lr++) {
			for (int lc = 0; lc < width; lc++) {
				lab[0] = inComps[compIndex++] / max * 100;
				lab[1] = xRange[0] + (inComps[compIndex++] / max) * (xRange[1] - xRange[0]);
				lab[2] = yRange[0] + (inComps[compIndex++] / max) * (yRange[1] - yRange[0]);

				int rgb = toRgb(lab);
				outRGBBytes[index++] = (byte) (0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff));
			}
		}
	}

	/**
	 * Three bytes per pixel, in R, G, B order, from outRGBBytes[index] on.
	 */
	public void writeRgbBytesDefault(int[] inComps, int width, int height, int bpc, byte[] outRGBBytes, int index) {
		float[] lab = new float[3];
		float max = (int) (Math.pow(2, bpc) - 1);
		int compIndex = 0;

		for (int lr = 0; lr < height; lr++) {
			for (int lc = 0; lc < width; lc++) {
				lab[0] = inComps[compIndex++] / max * 100;
				lab[1] = xRange[0] + (inComps[compIndex++] / max) * (xRange[1] - xRange[0]);
				lab[2] = yRange[0] + (inComps[compIndex++] / max) * (yRange[1] - yRange[0]);

				int rgb = toRgb(lab);
				outRGBBytes[index++] = (byte) ((rgb >> 16) & 0xff); // R
				outRGBBytes[index++] = (byte) ((rgb >> 8) & 0xff); // G
				outRGBBytes[index++] = (byte) (rgb & 0xff); // B
			}
		}
	}

	/**
	 * Goes Lab to RGB through toRgb, normalizes to 0..1, then writes one byte per component of
	 * space.fromRGB from index on; values are capped at 255 only.
	 */
	public void convertToRaster(int[] inComps, int width, int height, int bpc, byte[] outBytes, int index,
			java.awt.color.ColorSpace space) {
		float[] lab = new float[3];
		float max = (int) (Math.pow(2, bpc) - 1);
		float[] argb = new float[3];
		int compIndex = 0;

		for (int lr = 0; lr < height; lr++) {
			for (int lc = 0; lc < width; lc++) {
				lab[0] = inComps[compIndex++] / max * 100;
				lab[1] = xRange[0] + (inComps[compIndex++] / max) * (xRange[1] - xRange[0]);
				lab[2] = yRange[0] + (inComps[compIndex++] / max) * (yRange[1] - yRange[0]);

				int rgb = toRgb(lab);

				argb[0] = ((rgb >> 16) & 0xff) / 255.0f;
				argb[1] = ((rgb >> 8) & 0xff) / 255.0f;
				argb[2] = (rgb & 0xff) / 255.0f;

				float[] comp = space.fromRGB(argb);

				for (int i = 0; i < space.getNumComponents(); i++) {
					outBytes[index++] = (byte) Math.min(255, comp[i] * 255);
				}
			}
		}
	}

	public double[] getRanges() {
		// Min/max pairs for L, a and b, in that order.
		return new double[] { 0, 100, xRange[0], xRange[1], yRange[0], yRange[1] };
	}

	@Override
	public java.awt.color.ColorSpace getColorSpace() throws PDFException {
		// The converter reads this instance's ranges.
		return converter;
	}

	@Override
	public void writeRgbBytesFlagged(int[] inComps, int width, int height, int bpc, byte[] outBytes, int index, boolean skip)
																															throws PDFException {
		// Three components per pixel.
		ColorConversions.writeBytes(inComps, width, height, bpc, 3, outBytes, index, skip);
	}

	/**
	 * Its toCIEXYZ and toRGB take components in 0..1 and stretch them over 0..100 and the a, b
	 * ranges.
	 */
	private class LabConverter extends java.awt.color.ColorSpace {

		public LabConverter() {
			super(ColorSpace.TYPE_Lab, 3);
		}

		@Override
		public float[] fromCIEXYZ(float[] colorvalue) {
			// Expects XYZ already divided by the white point: Y=1 gives fy=1 and L=100. Returns
			// L*, a*, b* on their natural scales, not 0..1.
			double fy = applyLabCurve(colorvalue[1]);

			double l = 116 * fy - 16;
			double a = 500 * (applyLabCurve(colorvalue[0]) - fy);
			double b = 200 * (fy - applyLabCurve(colorvalue[2]));

			return new float[] { (float) l, (float) a, (float) b };
		}

		@Override
		public float[] fromRGB(float[] rgbvalue) {
			// Passes srgbSpace's result straight to fromCIEXYZ.
			return fromCIEXYZ(srgbSpace.fromRGB(rgbvalue));
		}

		@Override
		public float[] toCIEXYZ(float[] colorvalue) {
			float L = colorvalue[0] * 100;
			float a = xRange[0] + (colorvalue)[1] * (xRange[1] - xRange[0]);
			float b = yRange[0] + (colorvalue)[2] * (yRange[1] - yRange[0]);

			float fx = (L + 16f) / 116f + (a / 500f);
			float fy = (L + 16f) / 116f;
			float fz = (L + 16f) / 116f - (b / 200f);
			// Scales by D50, while toRGB uses D65 before xyzToRgb.
			float x = whitePointD50[0] * labToXyzComponent(fx);
			float y = whitePointD50[1] * labToXyzComponent(fy);
			float z = whitePointD50[2] * labToXyzComponent(fz);

			return new float[] { x, y, z };
		}

		@Override
		public float[] toRGB(float[] colorvalue) {
			float L = colorvalue[0] * 100;
			float a = xRange[0] + (colorvalue)[1] * (xRange[1] - xRange[0]);
			float b = yRange[0] + (colorvalue)[2] * (yRange[1] - yRange[0]);

			float fx = (L + 16f) / 116f + (a / 500f);
			float fy = (L + 16f) / 116f;
			float fz = (L + 16f) / 116f - (b / 200f);
			float x = whitePointD65[0] * labToXyzComponent(fx);
			float y = whitePointD65[1] * labToXyzComponent(fy);
			float z = whitePointD65[2] * labToXyzComponent(fz);

			float[] rgb = new float[3];
			xyzToRgb(x, y, z, rgb);
			return rgb;
		}

		// Forward CIE Lab companding of a normalized XYZ component.
		private double applyLabCurve(double cie) {
			// 216/24389 is (6/29)³ and 7.787… is 1/LINEAR_SLOPE, so this undoes labToXyzComponent;
			// the exponent 0.3333 approximates a cube root.
			return cie > 216. / 24389. ? Math.pow(cie, 0.3333) : 7.787037037037037 * cie + LAB_OFFSET;
		}
	}
}
