package com.solvalio.colorspace;

/**
 * Base of the CIE-based spaces. XYZ values relative to the D65 white convert to and from sRGB
 * through the sRGB matrices and transfer curve; the java.awt XYZ connection space uses D50.
 */
public abstract class CieColorSpaceBase extends ColorSpaceBase {

	protected static final float[] whitePointD50 = new float[] { 0.9642f, 1.0f, 0.8249f };
	protected static final float[] whitePointD65 = new float[] { 0.9505f, 1.0f, 1.0890f };

	/**
	 * sRGB values 0..1 to XYZ relative to the D65 white; white gives whitePointD65.
	 */
	public static void rgbToXyz(float r, float g, float b, float[] xyz) {
		double lr = toLinear(r);
		double lg = toLinear(g);
		double lb = toLinear(b);
		xyz[0] = (float) (0.4124 * lr + 0.3576 * lg + 0.1805 * lb);
		xyz[1] = (float) (0.2126 * lr + 0.7152 * lg + 0.0722 * lb);
		xyz[2] = (float) (0.0193 * lr + 0.1192 * lg + 0.9505 * lb);
	}

	/**
	 * XYZ relative to the D65 white to sRGB values, each clamped to 0..1.
	 */
	public static void xyzToRgb(float x, float y, float z, float[] rgb) {
		rgb[0] = fromLinear(3.2406 * x - 1.5372 * y - 0.4986 * z);
		rgb[1] = fromLinear(-0.9689 * x + 1.8758 * y + 0.0415 * z);
		rgb[2] = fromLinear(0.0557 * x - 0.2040 * y + 1.0570 * z);
	}

	private static double toLinear(float c) {
		return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}

	private static float fromLinear(double c) {
		double v = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
		return (float) Math.max(0, Math.min(1, v));
	}
}
