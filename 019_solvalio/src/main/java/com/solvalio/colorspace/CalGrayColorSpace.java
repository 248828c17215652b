/*
 * Converts one gray value to colour by raising it to gamma, interpolating each XYZ channel between
 * blackPoint and whitePoint, and rescaling so whitePoint lands on a reference white. toRgb uses
 * whitePointD65 for that reference, while toCIEXYZ and the inner adapter use whitePointD50. The
 * adapter wraps the same math as a java.awt ColorSpace for getColorSpace and routes RGB through
 * srgbSpace. Raster writers either hand off to ColorConversions with a component count of 1, or
 * loop per pixel, scaling samples by 2^bpc - 1 and reusing one XYZ buffer. The three calibration
 * fields are set once in the constructor and read by every conversion.
 */
package com.solvalio.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.color.ColorSpace;

/*
 * File: CalGrayColorSpace.java
 */
public class CalGrayColorSpace extends CieColorSpaceBase {
	
	float[] whitePoint;
	float[] blackPoint;
	/**
	 * Exponent applied to the gray value before interpolation; it is 1.0 when no gamma object is
	 * given, which keeps the mapping linear.
	 */
	double gamma;
	
	/**
	 * A non-static inner class, so it reads this instance's whitePoint, blackPoint and gamma;
	 * getColorSpace returns this same instance on every call.
	 */
	private CalGrayCieAdapter cieAdapter = new CalGrayCieAdapter();
	
	public CalGrayColorSpace(PdfArray whitePointArray, PdfArray blackPointArray, PdfObject gammaObject) throws PDFException {
		whitePoint = ColorUtil.toFloatArray(whitePointArray, 3, 1.0f);
		blackPoint = ColorUtil.toFloatArray(blackPointArray, 3, 0.00f);
		if (gammaObject == null) {
			gamma = 1.0;
		} else {
			gamma = ColorUtil.toDouble(gammaObject);
		}
	}
	
	@Override
	public String getName() {
		return "CalGray"; //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return "CalGray"; //$NON-NLS-1$
	}

	/**
	 * Returns the caller's array itself, not a copy, since the one gray component needs no
	 * translation.
	 */
	@Override
	public float[] toComponents(float[] components) {
		return components;
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return cieAdapter;
	}
	
	@Override
	public int toRgb(float[] components) {
		// Worked example: gray 0.5 with gamma 2.2 gives about 0.218; with a zero black point each
		// channel becomes 0.218 * whitePoint, and the division below turns that into 0.218 *
		// whitePointD65.
		double scaleInput = Math.pow(components[0], gamma);

		double x = blackPoint[0] + scaleInput * (whitePoint[0] - blackPoint[0]);
		double y = blackPoint[1] + scaleInput * (whitePoint[1] - blackPoint[1]);
		double z = blackPoint[2] + scaleInput * (whitePoint[2] - blackPoint[2]);

		// Dividing by whitePoint/whitePointD65 moves the white point onto whitePointD65; with a zero black
		// point, gray 1 gives exactly whitePointD65 in each channel.
		x = (float) (x / (whitePoint[0] / whitePointD65[0]));
		y = (float) (y / (whitePoint[1] / whitePointD65[1]));
		z = (float) (z / (whitePoint[2] / whitePointD65[2]));

		float[] rgbFloats = new float[3];
		xyzToRgb((float) x, (float) y, (float) z, rgbFloats);

		// Each channel is scaled by 255, clamped to 0..255 and truncated, so 0.5 becomes 127;
		// alpha is always 0xff.
		return 0xff000000 | (((int) Math.max(0,  Math.min(255, rgbFloats[0] * 255f))) << 16) |
		(((int) Math.max(0, Math.min(255, rgbFloats[1] * 255f))) << 8) |
		(((int) Math.max(0, Math.min(255, rgbFloats[2] * 255f))));
	}
	
	// Maps a gray value to XYZ scaled to the reference white
	public void toCIEXYZ(float[] components, float[] xyz) {
		// Same math as toRgb, but scaled to whitePointD50 and written into the caller's array so
		// the raster loops can reuse one buffer.
		float scaleInput = (float) Math.pow(components[0], gamma);
		float x = blackPoint[0] + scaleInput * (whitePoint[0] - blackPoint[0]);
		float y = blackPoint[1] + scaleInput * (whitePoint[1] - blackPoint[1]);
		float z = blackPoint[2] + scaleInput * (whitePoint[2] - blackPoint[2]);
		// A zero whitePoint channel makes this divisor zero, which gives infinity or NaN in that
		// XYZ channel.
		xyz[0] = x / (whitePoint[0] / whitePointD50[0]);
		xyz[1] = y / (whitePoint[1] / whitePointD50[1]);
		xyz[2] = z / (whitePoint[2] / whitePointD50[2]);
	}
	
	private class CalGrayCieAdapter extends ColorSpace {
		
		private CalGrayCieAdapter() {
			// TYPE_GRAY with one component, so Java2D treats colours in this space as
			// single-channel gray.
			super(ColorSpace.TYPE_GRAY, 1);
		}

		@Override
		public float[] toCIEXYZ(float[] components) {
			// Unlike the outer toCIEXYZ, this allocates a new result array on every call.
			float scaleInput = (float) Math.pow(components[0], gamma);
			
			float X_inter = (float) (blackPoint[0] + scaleInput * (whitePoint[0] - blackPoint[0]));
			float Y_inter = (float) (blackPoint[1] + scaleInput * (whitePoint[1] - blackPoint[1]));
			float Z_inter = (float) (blackPoint[2] + scaleInput * (whitePoint[2] - blackPoint[2]));
			
			float X_icc = X_inter / (whitePoint[0] / whitePointD50[0]);
			float Y_icc = Y_inter / (whitePoint[1] / whitePointD50[1]);
			float Z_icc = Z_inter / (whitePoint[2] / whitePointD50[2]);
			
			return new float[] { X_icc, Y_icc, Z_icc };
		}

		@Override
		public float[] fromCIEXYZ(float[] components) {
			// Reverses the white-point scaling and the black-to-white interpolation per channel,
			// then averages the three estimates and undoes gamma to give one gray value.
			float X_inter = components[0] / (whitePointD50[0] / whitePoint[0]);
			float Y_inter = components[1] / (whitePointD50[1] / whitePoint[1]);
			float Z_inter = components[2] / (whitePointD50[2] / whitePoint[2]);
			
			// Each channel is normalised back to 0..1 between black and white; a channel where
			// whitePoint equals blackPoint divides by zero.
			float Xp = (X_inter - blackPoint[0]) / (whitePoint[0] - blackPoint[0]);
			float Yp = (Y_inter - blackPoint[1]) / (whitePoint[1] - blackPoint[1]);
			float Zp = (Z_inter - blackPoint[2]) / (whitePoint[2] - blackPoint[2]);
			
			// The three channel estimates are averaged before gamma is undone, so an XYZ off the
			// gray axis still yields one value; for example, Xp = Yp = Zp = 0.25 with gamma 2
			// gives 0.5.
			return new float[] { (float) Math.pow((Xp + Yp + Zp) / 3f, 1.0 / gamma) };
		}

		@Override
		public float[] toRGB(float[] colorvalue) {
			// RGB goes through XYZ and the shared srgbSpace in both directions.
			float[] xyz = toCIEXYZ(colorvalue);
			return srgbSpace.toRGB(xyz);
		}

		@Override
		public float[] fromRGB(float[] rgbvalue) {
			float[] xyz = srgbSpace.fromRGB(rgbvalue);
			return fromCIEXYZ(xyz);
		}
		
	}

	@Override
	public void writeRgbBytesFlagged(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, boolean hasJPXAlpha) throws PDFException {
		// Hands the samples to ColorConversions.writeBytes with one component, so this path does
		// not run the calibration math that writeBytes below applies.
		ColorConversions.writeBytes(samples, w, h, bpc, 1, buffer, bufferPos, hasJPXAlpha);
	}

	@Override
	public void writeBytes(int[] input, int w, int h, int bpc, byte[] dest, int destPos, boolean hasJPXAlpha) throws PDFException {
		float[] inputFloats = new float[getNumComponents()];
		float[] intermediateXyz = new float[3];
		int width = w * h;
		// Largest sample value for the depth, for example 255 for bpc 8 or 15 for bpc 4; each
		// sample is divided by it to reach 0..1.
		int sampleMask = (int) (Math.pow(2, bpc) - 1);
		int idx = 0;
		for (int i=0; i<width; i++) {
			for (int j=0; j<inputFloats.length; j++) {
				inputFloats[j] = input[idx++] / (float) sampleMask;
			}
			
			toCIEXYZ(inputFloats, intermediateXyz);
			// XYZ channels are divided by the inherited redScale, greenScale and blueScale, then
			// written with +0.5 rounding; the byte cast keeps only the low eight bits of the
			// result.
			float r = intermediateXyz[0] / redScale;
			float g = intermediateXyz[1] / greenScale;
			float b = intermediateXyz[2] / blueScale;
			
			dest[destPos++] = (byte) (255 * r + 0.5f);
			dest[destPos++] = (byte) (255 * g + 0.5f);
			dest[destPos++] = (byte) (255 * b + 0.5f);
			// With JPX alpha each pixel takes four bytes; the fourth is skipped and keeps whatever
			// the caller left there.
			if (hasJPXAlpha) {
				destPos ++;
			}
		}
	}

	@Override
	public void convertRasterToSpace(int[] samples, int w, int h, int bpc, byte[] dest, int destPos, ColorSpace dstSpace) {
		ColorConversions.convertRasterToSpace(samples, w, h, bpc, dest, destPos, dstSpace, 1, this);
	}

	@Override
	public void writeArgbInts(int[] input, int w, int h, int bpc, int[] dest, int destPos) throws PDFException {
		float[] outputFloats = new float[3];
		float[] inputFloats = new float[getNumComponents()];
		float[] intermediateXyz = new float[3];
		int width = w * h;
		int idx = 0;
		int sampleMask = (int) (Math.pow(2, bpc) - 1);
		for (int i=0; i<width; i++) {
			for (int j=0; j<inputFloats.length; j++) {
				inputFloats[j] = input[idx++] / (float) sampleMask;
			}
			
			toCIEXYZ(inputFloats, intermediateXyz);
			// Unlike writeBytes, this path turns XYZ into RGB with xyzToRgb instead of dividing by
			// the channel scales.
			xyzToRgb(intermediateXyz[0], intermediateXyz[1], intermediateXyz[2], outputFloats);

			// Channels are rounded with +0.5 and shifted into place without clamping; alpha is
			// always 255.
			dest[destPos++] = 255 << 24 |
			(((int) (255 * outputFloats[0] + 0.5f)) << 16) |
			(((int) (255 * outputFloats[1] + 0.5f)) << 8) |
			(((int) (255 * outputFloats[2] + 0.5f)));
		}
	}

	@Override
	public void writeGrayBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos) {
		// Gray and RGB byte output are both delegated to ColorConversions with a component count
		// of 1 and this space as the converter.
		ColorConversions.writeGrayBytes(samples, w, h, bpc, buffer, bufferPos, 1, this);
	}

	@Override
	public void writeRgbBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos) {
		ColorConversions.writeRgbBytes(samples, w, h, bpc, buffer, bufferPos, 1, this);
	}
}
