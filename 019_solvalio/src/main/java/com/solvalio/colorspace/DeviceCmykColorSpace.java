/*
 * Converts four-component CMYK colours and sample buffers to RGB, scaled XYZ bytes or packed ARGB
 * ints through one shared static ColorSpace. At class load that space is the bundled ICC profile,
 * or a formula-based fallback when the profile cannot be read, and setProfile replaces it for
 * every caller. Single-colour methods use the space's toRGB and fromRGB. The buffer methods run a
 * ColorConvertOp against a raster that wraps the caller's array, or, in writeBytes and
 * writeArgbInts when the space is not ICC-based, combine each ink with K by hand.
 */
package com.solvalio.colorspace;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.InputStream;

public class DeviceCmykColorSpace extends ColorSpaceBase {
	/**
	 * Static initialisers run in textual order, so INSTANCE exists before colorSpace is assigned;
	 * the empty private constructor reads nothing from it and blocks other instances.
	 */
	private static final DeviceCmykColorSpace INSTANCE = new DeviceCmykColorSpace();

	/**
	 * Read afresh by every conversion; loadDefaultProfile never returns null, so it starts as
	 * either the profile space or FallbackCmykColorSpace.
	 */
	public static ColorSpace colorSpace = loadDefaultProfile();

	private DeviceCmykColorSpace() {
	}

	public String getName() {
		return "DeviceCMYK";
	}

	public static DeviceCmykColorSpace getInstance() {
		return INSTANCE;
	}

	/**
	 * Takes C, M, Y, K in 0..1 and returns one opaque ARGB int. In the formula branch each ink is
	 * added to K, clamped and inverted: C=0.2, K=0.3 gives c=0.5, r=0.5, and
	 * (int)(0.5*255+0.5)=128, so the +0.5 rounds rather than floors.
	 */
	public int toRgb(float[] values) {
		float r;
		float g;
		float b;

		if (colorSpace != null) {
			float[] rgb = colorSpace.toRGB(values);
			r = rgb[0];
			g = rgb[1];
			b = rgb[2];
		} else {
			float c = Math.max(0, Math.min(1, values[0] + values[3]));
			float m = Math.max(0, Math.min(1, values[1] + values[3]));
			float y = Math.max(0, Math.min(1, values[2] + values[3]));

			r = 1 - c;
			g = 1 - m;
			b = 1 - y;
		}

		int rp = (int) (r * 255 + 0.5);
		int gp = (int) (g * 255 + 0.5);
		int bp = (int) (b * 255 + 0.5);

		// Alpha is fixed at 255 in the top byte, then R, G, B from high to low.
		return (255 << 24) | (rp << 16) | (gp << 8) | bp;
	}

	/**
	 * The same array is returned, not a copy.
	 */
	public float[] toComponents(float[] argb) {
		return argb;
	}

	/**
	 * Static, so callers convert without the instance; uses the shared space when set, otherwise
	 * the formula below.
	 */
	public static float[] fromRgb(float[] rgb) {
		if (colorSpace != null) {
			return colorSpace.fromRGB(rgb);
		}

		float[] cmyk = new float[4];
		float min_cmy;

		// Pure black is special-cased because min_cmy would be 1 and the divisions below would be
		// 0/0; it maps to K=1 with no coloured ink.
		if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0) {
			cmyk[2] = 0;
			cmyk[1] = 0;
			cmyk[0] = 0;
			cmyk[3] = 1;
		} else {
			cmyk[0] = 1 - rgb[0];
			cmyk[1] = 1 - rgb[1];
			cmyk[2] = 1 - rgb[2];

			// The smallest ink becomes K and is removed from the other three, which are rescaled
			// by 1-K. Grey (0.5,0.5,0.5) gives cmy 0.5 each, so K=0.5 and C=M=Y=0; (1,0.5,0.25)
			// gives cmy (0,0.5,0.75) with K=0, left unchanged.
			min_cmy = Math.min(cmyk[0], Math.min(cmyk[1], cmyk[2]));

			cmyk[0] = (cmyk[0] - min_cmy) / (1 - min_cmy);
			cmyk[1] = (cmyk[1] - min_cmy) / (1 - min_cmy);
			cmyk[2] = (cmyk[2] - min_cmy) / (1 - min_cmy);
			cmyk[3] = min_cmy;
		}

		return cmyk;
	}

	public int getNumComponents() {
		return 4;
	}

	/**
	 * Every later conversion uses this profile, and getIccColorSpace returns it.
	 */
	public static void setProfile(ICC_Profile profile) {
		colorSpace = new ICC_ColorSpace(profile);
	}

	/**
	 * Null while the fallback is active, since that space is not ICC-based.
	 */
	public ICC_ColorSpace getIccColorSpace() {
		return colorSpace instanceof ICC_ColorSpace ? (ICC_ColorSpace) colorSpace : null;
	}

	public String getAlias() {
		return "CMYK";
	}

	public int getType() {
		return ColorSpace.TYPE_CMYK;
	}

	/**
	 * ColorConversions.toRaster builds a four-band source. The destination raster wraps outComps
	 * directly, starting at offset bpl, with one byte per band, interleaved bands and a row stride
	 * of width times the band count of space. outComps must therefore hold at least bpl +
	 * width*height*bands bytes.
	 */
	public void convertToRaster(int[] inComps, int width, int height, int bpc, byte[] outComps, int bpl, java.awt.color.ColorSpace space)
																																		throws PDFException {
		if (colorSpace != null) {
			Raster input = ColorConversions.toRaster(inComps, width, height, bpc, 4);
			int dstColorComps = space.getNumComponents();
			WritableRaster output = Raster.createInterleavedRaster(new DataBufferByte(outComps, width * height * dstColorComps, bpl), width,
					height, width * dstColorComps, dstColorComps, ColorConversions.bandOffsets(dstColorComps), null);

			new ColorConvertOp(colorSpace, space, null).filter(input, output);
		} else {
			throw new RuntimeException("Not implemented yet.");
		}
	}

	public void writeRgbBytes(int[] inComps, int width, int height, int bpc, byte[] outRGBBytes, int bpl) throws PDFException {
		// Bytes per pixel follow the component count of ColorSpaces.SRGB.
		convertToRaster(inComps, width, height, bpc, outRGBBytes, bpl, ColorSpaces.SRGB);
	}

	public void writeRgbBytesDefault(int[] inComps, int width, int height, int bpc, byte[] outRGBBytes, int bpl) throws PDFException {
		// Same conversion with the inherited alternateSpace as target.
		convertToRaster(inComps, width, height, bpc, outRGBBytes, bpl, alternateSpace);
	}

	/**
	 * Throws only when the shared field is null; normally it holds the profile space or the
	 * fallback.
	 */
	public java.awt.color.ColorSpace getColorSpace() throws PDFException {
		if (colorSpace == null) {
			throw new PDFException("CMYK Color Profile is not loaded.");
		}

		return colorSpace;
	}

	/**
	 * Writes from compIndex on. Without an ICC space, each pixel reads four ints, adds K to each
	 * ink, clamps to 0..255 and inverts to get R, G, B, converts those to XYZ and divides by the
	 * inherited redScale, greenScale and blueScale before scaling to a byte. With an ICC space a
	 * ColorConvertOp targets srgbSpace.
	 */
	public void writeBytes(int[] inComps, int width, int height, int bpc, byte[] outComps, int compIndex, boolean skip) throws PDFException {

		if (colorSpace == null || !(colorSpace instanceof ICC_ColorSpace)) {
			int c, m, y;
			float[] xyz = new float[3];
			int index = 0;

			if (bpc == 8) {
				for (int lr = 0; lr < height; lr++) {
					for (int lc = 0; lc < width; lc++) {
						// At 8 bits samples are used as they are: C=100, K=50 gives 255-150=105.
						c = 255 - Math.max(0, Math.min(255, inComps[index + 0] + inComps[index + 3]));
						m = 255 - Math.max(0, Math.min(255, inComps[index + 1] + inComps[index + 3]));
						y = 255 - Math.max(0, Math.min(255, inComps[index + 2] + inComps[index + 3]));

						// Each pixel consumes four input entries.
						index += 4;

						CieColorSpaceBase.rgbToXyz(c / 255f, m / 255f, y / 255f, xyz);

						outComps[compIndex++] = (byte) (xyz[0] / redScale * 255 + 0.5f);
						outComps[compIndex++] = (byte) (xyz[1] / greenScale * 255 + 0.5f);
						outComps[compIndex++] = (byte) (xyz[2] / blueScale * 255 + 0.5f);
					}
				}
			} else if (bpc < 8) {
				// Lower depths look each sample up in the table for that depth before the same
				// add, clamp and invert steps.
				int[] tbl = ColorConversions.unpackTables[bpc];

				for (int lr = 0; lr < height; lr++) {
					for (int lc = 0; lc < width; lc++) {
						c = 255 - Math.max(0, Math.min(255, tbl[inComps[index + 0]] + tbl[inComps[index + 3]]));
						m = 255 - Math.max(0, Math.min(255, tbl[inComps[index + 1]] + tbl[inComps[index + 3]]));
						y = 255 - Math.max(0, Math.min(255, tbl[inComps[index + 2]] + tbl[inComps[index + 3]]));

						index += 4;

						CieColorSpaceBase.rgbToXyz(c / 255f, m / 255f, y / 255f, xyz);

						outComps[compIndex++] = (byte) (xyz[0] / redScale * 255 + 0.5f);
						outComps[compIndex++] = (byte) (xyz[1] / greenScale * 255 + 0.5f);
						outComps[compIndex++] = (byte) (xyz[2] / blueScale * 255 + 0.5f);
					}
				}
			} else {
				throw new RuntimeException("Not implemented yet.");
			}

		} else {
			Raster input = ColorConversions.toRaster(inComps, width, height, bpc, 4);
			// skip adds one band per pixel, which also widens the pixel and row strides.
			int dstColorComps = srgbSpace.getNumComponents() + (skip ? 1 : 0);
			WritableRaster output = Raster.createInterleavedRaster(new DataBufferByte(outComps, width * height * dstColorComps, compIndex),
					width, height, width * dstColorComps, dstColorComps, ColorConversions.bandOffsets(dstColorComps), null);

			new ColorConvertOp(colorSpace, srgbSpace, null).filter(input, output);
		}
	}

	/**
	 * Writes one packed int per pixel from outRGBInts[index] on, reading inComps from its start.
	 * In the hand-coded branch, c, m and y hold the inverted values, that is R, G and B.
	 */
	public void writeArgbInts(int[] inComps, int width, int height, int bpc, int[] outRGBInts, int index) throws PDFException {

		if (colorSpace == null || !(colorSpace instanceof ICC_ColorSpace)) {
			int c, m, y;
			int inIndex = 0;

			if (bpc == 8) {
				for (int lr = 0; lr < height; lr++) {
					for (int lc = 0; lc < width; lc++) {
						c = 255 - Math.max(0, Math.min(255, inComps[inIndex + 0] + inComps[inIndex + 3]));
						m = 255 - Math.max(0, Math.min(255, inComps[inIndex + 1] + inComps[inIndex + 3]));
						y = 255 - Math.max(0, Math.min(255, inComps[inIndex + 2] + inComps[inIndex + 3]));

						inIndex += 4;

						// All inks zero packs to 0xFFFFFFFF, opaque white.
						outRGBInts[index++] = 255 << 24 | c << 16 | m << 8 | y;
					}
				}
			} else if (bpc < 8) {
				int[] tbl = ColorConversions.unpackTables[bpc];

				for (int lr = 0; lr < height; lr++) {
					for (int lc = 0; lc < width; lc++) {
						c = 255 - Math.max(0, Math.min(255, tbl[inComps[inIndex + 0]] + tbl[inComps[inIndex + 3]]));
						m = 255 - Math.max(0, Math.min(255, tbl[inComps[inIndex + 1]] + tbl[inComps[inIndex + 3]]));
						y = 255 - Math.max(0, Math.min(255, tbl[inComps[inIndex + 2]] + tbl[inComps[inIndex + 3]]));

						inIndex += 4;

						outRGBInts[index++] = 255 << 24 | c << 16 | m << 8 | y;
					}
				}
			} else {
				throw new RuntimeException("Not implemented yet.");
			}

		} else {
			Raster input = ColorConversions.toRaster(inComps, width, height, bpc, 4);
			// The int buffer starts at index, and the masks define only red, green and blue bands,
			// so the op writes the low 24 bits of each int. The target is the inherited
			// alternateSpace.
			WritableRaster output = Raster.createPackedRaster(new DataBufferInt(outRGBInts, width * height, index), width, height, width,
					new int[] { 0xff0000, 0x00ff00, 0x0000ff }, null);

			new ColorConvertOp(colorSpace, alternateSpace, null).filter(input, output);
		}
	}

	public void writeRgbBytesFlagged(int[] inComps, int width, int height, int bpc, byte[] outComps, int compIndex, boolean skip)
																																throws PDFException {
		// Four components per pixel.
		ColorConversions.writeBytes(inComps, width, height, bpc, 4, outComps, compIndex, skip);
	}

	/**
	 * Reads the profile bundled on the classpath. A missing resource, or any Throwable (which is
	 * logged), falls through to the fallback, so the result is never null.
	 */
	private static ColorSpace loadDefaultProfile() {
		try {
			InputStream prof_in = new ResourceAnchor().getClass().getResourceAsStream("/CMYK Profiles/USWebCoatedSWOP.icc"); //$NON-NLS-1$

			if (prof_in != null) {
				ICC_Profile prof = ICC_Profile.getInstance(prof_in);
				prof_in.close();

				// Output-class profiles with a zero first rendering intent byte are
				// re-tagged as display ('mntr') profiles.
				if (prof.getProfileClass() == ICC_Profile.CLASS_OUTPUT) {
					byte[] profData = prof.getData();

					if (profData[64] == 0) {
						// ICC header bytes 12 to 15 hold the profile class signature; the edited
						// bytes are then parsed again.
						profData[12] = 'm';
						profData[13] = 'n';
						profData[14] = 't';
						profData[15] = 'r';
						prof = ICC_Profile.getInstance(profData);
					}
				}

				return new ICC_ColorSpace(prof);
			}
		} catch (Throwable e) {
			Logger.log(e);
		}

		return new FallbackCmykColorSpace();
	}

	private static class ResourceAnchor {
		// Only used as an anchor for resource lookup.
	}

	/**
	 * Formula-only CMYK space; its XYZ conversions pass through RGB using CieColorSpaceBase.
	 */
	private static class FallbackCmykColorSpace extends ColorSpace {

		private FallbackCmykColorSpace() {
			super(ColorSpace.TYPE_CMYK, 4);
		}

		@Override
		public float[] fromCIEXYZ(float[] colorvalue) {
			float[] rgbvalue = new float[3];
			CieColorSpaceBase.xyzToRgb(colorvalue[0], colorvalue[1], colorvalue[2], rgbvalue);
			return fromRGB(rgbvalue);
		}

		@Override
		public float[] fromRGB(float[] rgbvalue) {
			float[] cmyk = new float[4];
			float min_cmy;

			// Same black case as the static fromRgb, avoiding 0/0.
			if (rgbvalue[0] == 0 && rgbvalue[1] == 0 && rgbvalue[2] == 0) {
				cmyk[2] = 0;
				cmyk[1] = 0;
				cmyk[0] = 0;
				cmyk[3] = 1;
			} else {
				cmyk[0] = 1 - rgbvalue[0];
				cmyk[1] = 1 - rgbvalue[1];
				cmyk[2] = 1 - rgbvalue[2];

				min_cmy = Math.min(cmyk[0], Math.min(cmyk[1], cmyk[2]));

				cmyk[0] = (cmyk[0] - min_cmy) / (1 - min_cmy);
				cmyk[1] = (cmyk[1] - min_cmy) / (1 - min_cmy);
				cmyk[2] = (cmyk[2] - min_cmy) / (1 - min_cmy);
				cmyk[3] = min_cmy;
			}

			return cmyk;
		}

		@Override
		public float[] toCIEXYZ(float[] colorvalue) {
			float[] rgb = toRGB(colorvalue);
			float[] xyz = new float[3];

			CieColorSpaceBase.rgbToXyz(rgb[0], rgb[1], rgb[2], xyz);
			return xyz;
		}

		@Override
		public float[] toRGB(float[] colorvalue) {
			// Any ink plus K of 1 or more clamps to 1, giving 0 in that channel.
			float r = 1 - Math.max(0, Math.min(1, colorvalue[0] + colorvalue[3]));
			float g = 1 - Math.max(0, Math.min(1, colorvalue[1] + colorvalue[3]));
			float b = 1 - Math.max(0, Math.min(1, colorvalue[2] + colorvalue[3]));

			return new float[] { r, g, b };
		}
	}
}
