package com.solvalio.colorspace;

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
