package com.solvalio.colorspace;

import com.solvalio.function.FunctionEvaluator;
import com.solvalio.function.PdfFunction;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;

/**
 * Sample conversions the colour spaces of this package share. Samples come one int per
 * component, pixels interleaved, each of bpc bits.
 */
public final class ColorConversions {

	/**
	 * For bpc 1 to 8, the 8-bit value of each sample value: unpackTables[bpc][v] scales v from
	 * 0..2^bpc-1 to 0..255, e.g. a 1-bit 1 gives 255 and a 2-bit 1 gives 85.
	 */
	public static final int[][] unpackTables = new int[9][];

	static {
		for (int bpc = 1; bpc <= 8; bpc++) {
			int max = (1 << bpc) - 1;
			unpackTables[bpc] = new int[max + 1];
			for (int v = 0; v <= max; v++) {
				unpackTables[bpc][v] = v * 255 / max;
			}
		}
	}

	private ColorConversions() {
	}

	/**
	 * The band offsets of an interleaved raster of numComps bytes per pixel: 0, 1, ...
	 */
	public static int[] bandOffsets(int numComps) {
		int[] offsets = new int[numComps];
		for (int i = 0; i < numComps; i++) {
			offsets[i] = i;
		}
		return offsets;
	}

	/**
	 * The samples as an interleaved byte raster, each scaled to 8 bits.
	 */
	public static Raster toRaster(int[] inComps, int width, int height, int bpc, int numComps) {
		byte[] bytes = new byte[width * height * numComps];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) to8Bits(inComps[i], bpc);
		}
		return Raster.createInterleavedRaster(new DataBufferByte(bytes, bytes.length), width, height, width * numComps, numComps,
				bandOffsets(numComps), null);
	}

	/**
	 * The samples themselves, one byte per component scaled to 8 bits, written from index on;
	 * skip leaves one byte free after each pixel.
	 */
	public static void writeBytes(int[] inComps, int width, int height, int bpc, int numComps, byte[] outBytes, int index, boolean skip) {
		int in = 0;
		for (int p = 0; p < width * height; p++) {
			for (int c = 0; c < numComps; c++) {
				outBytes[index++] = (byte) to8Bits(inComps[in++], bpc);
			}
			if (skip) {
				index++;
			}
		}
	}

	/**
	 * Runs every pixel's numIn samples of bpc bits, each scaled to 0..1, through the tint
	 * transform and gives back its numOut outputs as 8-bit samples (0..1 to 0..255, clamped), for
	 * the alternate space to convert with bpc 8. Pixels whose samples fit in 63 bits are looked up
	 * in the cache first and stored there.
	 */
	public static int[] applyTintTransform(int[] samples, int w, int h, int bpc, int numIn, PdfFunction tintTransform, int numOut,
			ColorCache cache) throws PDFException {
		FunctionEvaluator function = tintTransform.createEvaluator();
		boolean cacheable = cache != null && numIn * bpc < 64;
		float max = (1 << bpc) - 1;
		float[] inputs = new float[numIn];
		float[] outputs = new float[numOut];
		int[] result = new int[w * h * numOut];
		int in = 0;
		int out = 0;
		for (int p = 0; p < w * h; p++) {
			long key = 0;
			for (int c = 0; c < numIn; c++) {
				key = (key << bpc) | samples[in + c];
			}
			int[] values = cacheable ? cache.get(key) : null;
			if (values == null) {
				for (int c = 0; c < numIn; c++) {
					inputs[c] = samples[in + c] / max;
				}
				outputs = function.evaluate(inputs, outputs);
				values = new int[numOut];
				for (int c = 0; c < numOut; c++) {
					values[c] = Math.max(0, Math.min(255, Math.round(outputs[c] * 255)));
				}
				if (cacheable) {
					cache.put(key, values);
				}
			}
			System.arraycopy(values, 0, result, out, numOut);
			in += numIn;
			out += numOut;
		}
		return result;
	}

	/**
	 * dstSpace.getNumComponents() bytes per pixel: each colour of space, numComps samples of bpc
	 * bits, goes through RGB into dstSpace. A colour that fails to convert is black.
	 */
	public static void convertRasterToSpace(int[] samples, int w, int h, int bpc, byte[] dest, int destPos, ColorSpace dstSpace, int numComps,
			PdfColorSpace space) {
		writeSpaceBytes(toArgb(samples, w, h, bpc, numComps, space), dest, destPos, dstSpace);
	}

	/**
	 * One gray byte per pixel, weighting red, green and blue by 0.299, 0.587 and 0.114.
	 */
	public static void writeGrayBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, int numComps, PdfColorSpace space) {
		writeGrayBytes(toArgb(samples, w, h, bpc, numComps, space), buffer, bufferPos);
	}

	/**
	 * Three bytes per pixel, red, green and blue.
	 */
	public static void writeRgbBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, int numComps, PdfColorSpace space) {
		writeRgbBytes(toArgb(samples, w, h, bpc, numComps, space), buffer, bufferPos);
	}

	/**
	 * As writeGrayBytes, for colours of numIn tints that the tint transform maps into the
	 * alternate space.
	 */
	public static void convertRasterToBytesTint(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, int numIn,
			PdfFunction tintTransform, PdfColorSpace alternateSpace) {
		writeGrayBytes(tintToArgb(samples, w, h, bpc, numIn, tintTransform, alternateSpace), buffer, bufferPos);
	}

	/**
	 * As writeRgbBytes, for colours of numIn tints that the tint transform maps into the
	 * alternate space.
	 */
	public static void convertRasterToBytesTintReverse(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, int numIn,
			PdfColorSpace alternateSpace, PdfFunction tintTransform) {
		writeRgbBytes(tintToArgb(samples, w, h, bpc, numIn, tintTransform, alternateSpace), buffer, bufferPos);
	}

	/**
	 * As convertRasterToSpace, for colours of numIn tints that the tint transform maps into the
	 * alternate space.
	 */
	public static void convertRasterToSpaceTint(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, int numIn,
			PdfColorSpace alternateSpace, PdfFunction tintTransform, ColorSpace dstSpace) {
		writeSpaceBytes(tintToArgb(samples, w, h, bpc, numIn, tintTransform, alternateSpace), buffer, bufferPos, dstSpace);
	}

	private static void writeSpaceBytes(int[] argb, byte[] dest, int destPos, ColorSpace dstSpace) {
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

	private static void writeGrayBytes(int[] argb, byte[] buffer, int bufferPos) {
		for (int rgb : argb) {
			buffer[bufferPos++] = (byte) (0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff));
		}
	}

	private static void writeRgbBytes(int[] argb, byte[] buffer, int bufferPos) {
		for (int rgb : argb) {
			buffer[bufferPos++] = (byte) ((rgb >> 16) & 0xff);
			buffer[bufferPos++] = (byte) ((rgb >> 8) & 0xff);
			buffer[bufferPos++] = (byte) (rgb & 0xff);
		}
	}

	/**
	 * The colours of numIn tints each through the tint transform and the alternate space; a
	 * colour that fails to convert is black.
	 */
	private static int[] tintToArgb(int[] samples, int w, int h, int bpc, int numIn, PdfFunction tintTransform, PdfColorSpace alternateSpace) {
		FunctionEvaluator function = tintTransform.createEvaluator();
		float max = (1 << bpc) - 1;
		float[] tints = new float[numIn];
		float[] alternate = new float[alternateSpace.getNumComponents()];
		int[] argb = new int[w * h];
		int in = 0;
		for (int p = 0; p < argb.length; p++) {
			for (int c = 0; c < numIn; c++) {
				tints[c] = samples[in++] / max;
			}
			try {
				alternate = function.evaluate(tints, alternate);
				argb[p] = alternateSpace.toRgb(alternate);
			} catch (PDFException e) {
				argb[p] = 0xff000000;
			}
		}
		return argb;
	}

	private static int[] toArgb(int[] samples, int w, int h, int bpc, int numComps, PdfColorSpace space) {
		float max = (1 << bpc) - 1;
		float[] comps = new float[numComps];
		int[] argb = new int[w * h];
		int in = 0;
		for (int p = 0; p < argb.length; p++) {
			for (int c = 0; c < numComps; c++) {
				comps[c] = samples[in++] / max;
			}
			try {
				argb[p] = space.toRgb(comps);
			} catch (PDFException e) {
				argb[p] = 0xff000000;
			}
		}
		return argb;
	}

	private static int to8Bits(int value, int bpc) {
		if (bpc == 8) {
			return value;
		}
		if (bpc < 8) {
			return unpackTables[bpc][value];
		}
		return value >> (bpc - 8);
	}
}
