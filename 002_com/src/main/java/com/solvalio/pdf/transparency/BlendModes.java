/*
 * Maps a PDF blend mode name to a Java2D Composite: getComposite gives plain source-over for
 * Normal, Compatible, null or unlisted names, and otherwise a BlendComposite. For each pixel its
 * context reads source and backdrop as ARGB and calls blend. blend picks either the four
 * non-separable modes, built from lum, sat, setLum and setSat, or the per-channel formulas in
 * separable. compose then composites the blended colour over the backdrop and writes it back in
 * the destination colour model.
 */
package com.solvalio.pdf.transparency;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.List;

/**
 * The PDF blend modes (BM in an ExtGState) and the Composite that paints with each of them.
 */
public class BlendModes {

	public static final String NORMAL = "Normal"; //$NON-NLS-1$

	/**
	 * Names are matched exactly, case included; getComposite paints a name outside this list as
	 * Normal.
	 */
	private static final List<String> MODES = Arrays.asList(NORMAL, "Compatible", "Multiply", "Screen", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Overlay", "Darken", "Lighten", "ColorDodge", "ColorBurn", "HardLight", "SoftLight", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"Difference", "Exclusion", "Hue", "Saturation", "Color", "Luminosity"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public static boolean isBlendMode(String name) {
		return MODES.contains(name);
	}

	/**
	 * Normal, Compatible and unknown names paint with plain source-over at the given alpha.
	 */
	public static Composite getComposite(String mode, float alpha) {
		if (mode == null || NORMAL.equals(mode) || "Compatible".equals(mode) || !isBlendMode(mode)) //$NON-NLS-1$
			return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		return new BlendComposite(mode, alpha);
	}

	/**
	 * Blends source over destination pixel by pixel: the blended colour is
	 * (1 - ab) * cs + ab * B(cb, cs), composited over the backdrop with the source alpha.
	 */
	private static class BlendComposite implements Composite {
		private final String mode;
		private final float alpha;

		BlendComposite(String mode, float alpha) {
			this.mode = mode;
			this.alpha = alpha;
		}

		@Override
		public CompositeContext createContext(final ColorModel srcColorModel, final ColorModel dstColorModel,
				RenderingHints hints) {
			return new CompositeContext() {
				@Override
				public void dispose() {
				}

				@Override
				public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
					// Only the area both rasters cover is blended, and each raster is addressed
					// through its own min x and y.
					int w = Math.min(src.getWidth(), dstIn.getWidth());
					int h = Math.min(src.getHeight(), dstIn.getHeight());
					Object srcPixel = null, dstPixel = null;
					float[] cs = new float[3], cb = new float[3], b = new float[3];
					for (int y = 0; y < h; y++) {
						for (int x = 0; x < w; x++) {
							srcPixel = src.getDataElements(src.getMinX() + x, src.getMinY() + y, srcPixel);
							dstPixel = dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, dstPixel);
							int s = srcColorModel.getRGB(srcPixel);
							int d = dstColorModel.getRGB(dstPixel);
							// Source alpha is scaled by the constant alpha; a zero result copies
							// the backdrop pixel unchanged, which also keeps ar below above zero.
							float as = ((s >>> 24) / 255f) * alpha;
							if (as <= 0) {
								dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, dstPixel);
								continue;
							}
							float ab = (d >>> 24) / 255f;
							split(s, cs);
							split(d, cb);
							blend(mode, cb, cs, b);
							// Result alpha is the union of both: as 0.5 over ab 0.5 gives 0.5 +
							// 0.5 * 0.5 = 0.75.
							float ar = as + ab * (1 - as);
							int[] out = new int[3];
							for (int i = 0; i < 3; i++) {
								// Where the backdrop is transparent (ab 0) the blend has no effect
								// and the source colour is used as it is.
								float mixed = (1 - ab) * cs[i] + ab * b[i];
								// Weighting by alpha and dividing by ar gives a non-premultiplied
								// colour, which is clamped to 0..1 before it is scaled to 0..255.
								float c = (as * mixed + (1 - as) * ab * cb[i]) / ar;
								out[i] = Math.round(Math.max(0, Math.min(1, c)) * 255);
							}
							int argb = (Math.round(ar * 255) << 24) | (out[0] << 16) | (out[1] << 8) | out[2];
							dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y,
									dstColorModel.getDataElements(argb, null));
						}
					}
				}
			};
		}
	}

	private static void split(int argb, float[] c) {
		c[0] = ((argb >> 16) & 0xff) / 255f;
		c[1] = ((argb >> 8) & 0xff) / 255f;
		c[2] = (argb & 0xff) / 255f;
	}

	private static void blend(String mode, float[] cb, float[] cs, float[] r) {
		// Hue, Saturation, Color and Luminosity mix whole colours; every other name is blended
		// channel by channel, and a name separable does not know returns the source channel.
		if ("Hue".equals(mode)) { //$NON-NLS-1$
			setLum(setSat(cs, sat(cb)), lum(cb), r);
		} else if ("Saturation".equals(mode)) { //$NON-NLS-1$
			setLum(setSat(cb, sat(cs)), lum(cb), r);
		} else if ("Color".equals(mode)) { //$NON-NLS-1$
			setLum(cs, lum(cb), r);
		} else if ("Luminosity".equals(mode)) { //$NON-NLS-1$
			setLum(cb, lum(cs), r);
		} else {
			for (int i = 0; i < 3; i++)
				r[i] = separable(mode, cb[i], cs[i]);
		}
	}

	private static float separable(String mode, float b, float s) {
		if ("Multiply".equals(mode)) //$NON-NLS-1$
			return b * s;
		if ("Screen".equals(mode)) //$NON-NLS-1$
			return b + s - b * s;
		if ("Overlay".equals(mode)) //$NON-NLS-1$
			return separable("HardLight", s, b); //$NON-NLS-1$
		if ("Darken".equals(mode)) //$NON-NLS-1$
			return Math.min(b, s);
		if ("Lighten".equals(mode)) //$NON-NLS-1$
			return Math.max(b, s);
		if ("ColorDodge".equals(mode)) //$NON-NLS-1$
			return b == 0 ? 0 : s >= 1 ? 1 : Math.min(1, b / (1 - s));
		if ("ColorBurn".equals(mode)) //$NON-NLS-1$
			return b >= 1 ? 1 : s <= 0 ? 0 : 1 - Math.min(1, (1 - b) / s);
		if ("HardLight".equals(mode)) //$NON-NLS-1$
			return s <= 0.5f ? b * 2 * s : separable("Screen", b, 2 * s - 1); //$NON-NLS-1$
		if ("SoftLight".equals(mode)) { //$NON-NLS-1$
			if (s <= 0.5f)
				return b - (1 - 2 * s) * b * (1 - b);
			float d = b <= 0.25f ? ((16 * b - 12) * b + 4) * b : (float) Math.sqrt(b);
			return b + (2 * s - 1) * (d - b);
		}
		if ("Difference".equals(mode)) //$NON-NLS-1$
			return Math.abs(b - s);
		if ("Exclusion".equals(mode)) //$NON-NLS-1$
			return b + s - 2 * b * s;
		return s;
	}

	private static float lum(float[] c) {
		// Luminosity weights: white (1, 1, 1) gives 1 and pure red gives 0.3.
		return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
	}

	private static float sat(float[] c) {
		return Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]));
	}

	private static void setLum(float[] c, float l, float[] r) {
		float d = l - lum(c);
		for (int i = 0; i < 3; i++)
			r[i] = c[i] + d;
		// clip the colour back into range around its luminosity
		float lm = lum(r);
		float n = Math.min(r[0], Math.min(r[1], r[2]));
		float x = Math.max(r[0], Math.max(r[1], r[2]));
		for (int i = 0; i < 3; i++) {
			// Scales the channels about lm to bring a channel below 0 or above 1 back toward the
			// range while keeping the luminosity; a zero divisor skips the step.
			if (n < 0 && lm - n != 0)
				r[i] = lm + (r[i] - lm) * lm / (lm - n);
			if (x > 1 && x - lm != 0)
				r[i] = lm + (r[i] - lm) * (1 - lm) / (x - lm);
		}
	}

	private static float[] setSat(float[] c, float s) {
		float[] r = new float[3];
		float max = Math.max(c[0], Math.max(c[1], c[2]));
		float min = Math.min(c[0], Math.min(c[1], c[2]));
		for (int i = 0; i < 3; i++)
			r[i] = max > min ? (c[i] - min) * s / (max - min) : 0;
		return r;
	}
}
