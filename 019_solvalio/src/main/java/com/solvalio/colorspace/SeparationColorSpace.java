/*
 * Handles a single-tint colour space whose behaviour is fixed by the separation name at
 * construction: All spreads the tint over every component, None paints nothing, and any other name
 * runs tintTransform to produce alternateSpace components. toRgb, toComponents, writeArgbInts and
 * writeBytes handle all three modes; writeGrayBytes, writeRgbBytes, convertRasterToSpace and
 * writeRgbBytesFlagged throw for All and None. The per-pixel writers create one evaluator and
 * reuse fixed buffers for every pixel, going through alternateSpace.toRgb. The rest run
 * applyTintTransform with a lazily created 256-entry cache and pass 8-bit samples on to
 * alternateSpace.
 */
package com.solvalio.colorspace;

import com.solvalio.function.FunctionEvaluator;
import com.solvalio.function.PdfFunction;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.color.ColorSpace;
import java.util.Arrays;

/*
 * File: SeparationColorSpace.java
 */
public class SeparationColorSpace extends ImageColorSpaceBase {
	
	private PdfColorSpace alternateSpace;
	private PdfFunction tintTransform;
	private final static String ALL_NAME = "all";
	private final static String NONE_NAME = "none";
	private final static int MODE_NORMAL = 0;
	private final static int MODE_ALL = 1;
	private final static int MODE_NONE = 2;
	/**
	 * Holds one of MODE_NORMAL, MODE_ALL or MODE_NONE; only the constructor assigns it.
	 */
	private int mode = MODE_NORMAL;
	private String separationName;
	private ColorCache cache;
	
	public SeparationColorSpace(String separationName, PdfColorSpace alternateSpace, PdfFunction tintTransform) {
		this.alternateSpace = alternateSpace;
		this.tintTransform = tintTransform;
		
		// Compared without regard to case against the lowercase constants; the mode is fixed
		// here and never changes afterwards.
		if (ColorUtil.equalsIgnoreCase(separationName, ALL_NAME)) {
			mode = MODE_ALL;
		} else if (ColorUtil.equalsIgnoreCase(separationName, NONE_NAME)) {
			mode = MODE_NONE;
		}
		
		this.separationName = separationName;
	}

	@Override
	public String getName() {
		return "Separation"; //$NON-NLS-1$
	}
	
	public String getSeparationName() {
		return separationName;
	}

	@Override
	public String getDescription() {
		return "Separation"; //$NON-NLS-1$
	}

	@Override
	public int toRgb(float[] components) {
		if (mode == MODE_ALL) {
			// /All: the tint is applied to every colorant, giving an inverted gray.
			int grayValue = ((int) ((1f - components[0]) * 255f + .5));
			return 0xff000000 | grayValue << 16 | grayValue << 8 | grayValue;
		} else if (mode == MODE_NONE) {
			// /None: nothing is painted.
			return 0;
		} else {
			try {
				float[] alternate = tintTransform.createEvaluator().evaluate(components, null);
				return alternateSpace.toRgb(alternate);
			} catch (PDFException e) {
				return -16777216;
			}
		}
	}

	@Override
	public void writeArgbInts(int[] samples, int w, int h, int bpc, int[] aint, int dstPosition) throws PDFException {
		if (mode == MODE_ALL) {
			// Index into myValues, not into aint; dstPosition is passed on to alternateSpace
			// instead.
			int dstPos = 0;
			int numComponentsInAlternate = alternateSpace.getNumComponents();
			// Each sample is copied unchanged to every alternate component; for example, sample
			// 200 with a four-component alternate gives 200, 200, 200, 200.
			int[] myValues = new int[w * h * numComponentsInAlternate];
			for (int i=0; i<w*h; i++) {
				if (bpc != 8) {
					if (bpc < 8) {
						// Depths below 8 go through ColorConversions.unpackTables[bpc] to reach the
						// 8-bit range; depths above 8 throw. The check is inside the loop, so an
						// empty image never throws.
						int[] scales = ColorConversions.unpackTables[bpc];
						for (int j=0; j<numComponentsInAlternate; j++) {
							// scales is indexed by the raw sample, so each sample must lie within
							// the table for its depth.
							myValues[dstPos ++] = scales[samples[i]];
						}
					} else {
						throw new PDFException("Unimplemented feature: 16 bit separation colors not supported.");
					}
				} else {
					for (int j=0; j<numComponentsInAlternate; j++) {
						myValues[dstPos ++] = samples[i];
					}
				}
			}
			// Always passes bpc 8, because the loop above widened or copied every sample at 8
			// bits.
			alternateSpace.writeArgbInts(myValues, w, h, 8, aint, dstPosition);
		} else if (mode == MODE_NONE) {
			// Fills w * h pixels with opaque black (-16777216, i.e. 0xff000000), whereas toRgb
			// returns 0 for None.
			Arrays.fill(aint, dstPosition, dstPosition + w * h, -16777216);
		} else {
			if (cache == null) {
				// 256 entries: applyTintTransform() produces 8-bit samples.
				cache = new ColorCache(1<<8);
			}
			// One input component per pixel; the output holds alternateSpace.getNumComponents()
			// 8-bit values per pixel, hence bpc 8 on the next call.
			int[] alternateValues = ColorConversions.applyTintTransform(samples, w, h, bpc, 1, tintTransform, alternateSpace.getNumComponents(), cache);
			alternateSpace.writeArgbInts(alternateValues, w, h, 8, aint, dstPosition);
		}
	}
	
	@Override
	public void writeBytes(int[] samples, int w, int h, int bpc, byte[] abyte, int dstPosition, boolean hasJPXAlpha) throws PDFException {
		if (mode == MODE_ALL) {
			// Same widening as in writeArgbInts, including the throw for depths above 8.
			int dstPos = 0;
			int numComponentsInAlternate = alternateSpace.getNumComponents();
			int[] myValues = new int[w * h * numComponentsInAlternate];
			for (int i=0; i<w*h; i++) {
				if (bpc != 8) {
					if (bpc < 8) {
						int[] scales = ColorConversions.unpackTables[bpc];
						for (int j=0; j<numComponentsInAlternate; j++) {
							myValues[dstPos ++] = scales[samples[i]];
						}
					} else {
						throw new PDFException("Unimplemented feature: 16 bit separation colors not supported.");
					}
				} else {
					for (int j=0; j<numComponentsInAlternate; j++) {
						myValues[dstPos ++] = samples[i];
					}
				}
			}
			alternateSpace.writeBytes(myValues, w, h, 8, abyte, dstPosition, hasJPXAlpha);
		} else if (mode == MODE_NONE) {
			// /None: nothing is painted.
		} else {
			if (cache == null) {
				// 256 entries: applyTintTransform() produces 8-bit samples.
				cache = new ColorCache(1<<8);
			}
			int[] alternateValues = ColorConversions.applyTintTransform(samples, w, h, bpc, 1, tintTransform, alternateSpace.getNumComponents(), cache);
			alternateSpace.writeBytes(alternateValues, w, h, 8, abyte, dstPosition, hasJPXAlpha);
		}
	}
	
	@Override
	public float[] toComponents(float[] components) throws PDFException {
		if (mode == MODE_ALL) {
			// /All: the tint is copied to every component of the alternate space.
			float[] alternateValues = new float[alternateSpace.getNumComponents()];
			for (int i=0; i<alternateValues.length; i++) {
				alternateValues[i] = components[0];
			}
			return alternateSpace.toComponents(alternateValues);
		} else if (mode == MODE_NONE) {
			// /None: nothing is painted.
			return defaultComponents;
		} else {
			float[] alternateValues = tintTransform.createEvaluator().evaluate(components, null);
			return alternateSpace.toComponents(alternateValues);
		}
	}

	public int getNumComponents() {
		return 1;
	}

	public PdfColorSpace getAlternateSpace() {
		return alternateSpace;
	}

	public PdfColorSpace getAlternateColorSpace() {
		return alternateSpace;
	}
	
	@Override
	public void writeGrayBytes(int[] input, int w, int h, int bpc, byte[] dest, int destPos) {
		if (mode == MODE_ALL) {
			throw new RuntimeException("Not implemented yet.");
		} else if (mode == MODE_NONE) {
			throw new RuntimeException("Not implemented yet.");
		} else {
			try {
				float[] inputValues = new float[1];
				float[] alternateValues = new float[alternateSpace.getNumComponents()];
				int rgb;
			
				FunctionEvaluator function = tintTransform.createEvaluator();
				// Largest sample for the depth, for example 15 for bpc 4; it is stored in a float
				// so the division below is done in floating point.
				float maxNumber = (int) (Math.pow(2, bpc) - 1);
				int pos = 0;
				for (int y=0; y<h; y++) {
					for (int x=0; x<w; x++) {
						inputValues[0] = (float) input[pos++] / maxNumber; // Number of input components is 1.
						function.evaluate(inputValues, alternateValues);
						rgb = alternateSpace.toRgb(alternateValues);
						// BT.601 luma weights; for example, RGB 255, 128, 64 gives 76.2 + 75.1 +
						// 7.3 = 158.7, truncated to 158.
						dest[destPos ++] = (byte) (0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff));
					}
				}
			} catch (PDFException ex) {
				// On failure, w * h bytes are zeroed starting at destPos, as already advanced by
				// the pixels written so far.
				Arrays.fill(dest, destPos, destPos + (w * h), (byte) 0);
			}
		}
	}

	@Override
	public void writeRgbBytes(int[] input, int w, int h, int bpc, byte[] dest, int destPos) {
		if (mode == MODE_ALL) {
			throw new RuntimeException("Not implemented yet.");
		} else if (mode == MODE_NONE) {
			throw new RuntimeException("Not implemented yet.");
		} else {
			try {
				float[] inputValues = new float[1];
				float[] alternateValues = new float[alternateSpace.getNumComponents()];
				int rgb;
			
				FunctionEvaluator function = tintTransform.createEvaluator();
				float maxNumber = (int) (Math.pow(2, bpc) - 1);
				int pos = 0;
				for (int y=0; y<h; y++) {
					for (int x=0; x<w; x++) {
						inputValues[0] = (float) input[pos++] / maxNumber; // Number of input components is 1.
						function.evaluate(inputValues, alternateValues);
						rgb = alternateSpace.toRgb(alternateValues);
						// Bytes go out in R, G, B order, taken from bits 16-23, 8-15 and 0-7 of
						// the packed int.
						dest[destPos++] = (byte) ((rgb >> 16) & 0xff);
						dest[destPos++] = (byte) ((rgb >> 8) & 0xff);
						dest[destPos++] = (byte) (rgb & 0xff);
					}
				}
			} catch (PDFException ex) {
				// Same zero-fill as in writeGrayBytes, with three bytes per pixel.
				Arrays.fill(dest, destPos, destPos + (w * h * 3), (byte) 0);
			}
		}
	}

	@Override
	public void convertRasterToSpace(int[] input, int w, int h, int bpc, byte[] dest, int destPos, ColorSpace dstSpace) {
		if (mode == MODE_ALL) {
			throw new RuntimeException("Not implemented yet.");
		} else if (mode == MODE_NONE) {
			throw new RuntimeException("Not implemented yet.");
		} else {
			try {
				float[] inputValues = new float[1];
				float[] alternateValuesInt = new float[alternateSpace.getNumComponents()];
				float[] alternateValuesExt = new float[3];
				float[] dstValues;
			
				FunctionEvaluator function = tintTransform.createEvaluator();
				float maxNumber = (int) (Math.pow(2, bpc) - 1);
				int pos = 0;
				for (int y=0; y<h; y++) {
					for (int x=0; x<w; x++) {
						inputValues[0] = (float) input[pos++] / maxNumber; // Number of input components is 1.
						function.evaluate(inputValues, alternateValuesInt);
						int rgb = alternateSpace.toRgb(alternateValuesInt);
						// The packed RGB is unpacked to 0..1 floats, the range java.awt
						// ColorSpace.fromRGB works in.
						alternateValuesExt[0] = ((rgb >> 16) & 0xff) / 255f;
						alternateValuesExt[1] = ((rgb >> 8) & 0xff) / 255f;
						alternateValuesExt[2] = (rgb & 0xff) / 255f;
						dstValues = dstSpace.fromRGB(alternateValuesExt);
						for (int i=0; i<dstSpace.getNumComponents(); i++) {
							// Scaled by 255 and capped at 255 with no lower bound; one byte is
							// written per dstSpace component, so the stride follows dstSpace
							// rather than 3.
							dest[destPos++] = (byte) Math.min(255, dstValues[i] * 255);
						}
					}
				}
			} catch (PDFException ex) {
				Arrays.fill(dest, destPos, destPos + (w * h * 3), (byte) 0);
			}
		}
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		// Java2D sees the alternate space, not the single tint channel.
		return alternateSpace.getColorSpace();
	}

	@Override
	public void writeRgbBytesFlagged(int[] input, int w, int h, int bpc, byte[] dest, int destPos, boolean hasJPXAlpha) throws PDFException {
		if (mode == MODE_ALL) {
			throw new RuntimeException("Not implemented yet.");
		} else if (mode == MODE_NONE) {
			throw new RuntimeException("Not implemented yet.");
		} else {
			if (cache == null) {
				// 256 entries: applyTintTransform() produces 8-bit samples.
				cache = new ColorCache(1<<8);
			}
			int[] alternateValues = ColorConversions.applyTintTransform(input, w, h, bpc, 1, tintTransform, alternateSpace.getNumComponents(), cache);
			// bpc 8 matches the 8-bit output of applyTintTransform.
			alternateSpace.writeRgbBytesFlagged(alternateValues, w, h, 8, dest, destPos, hasJPXAlpha);
		}
		
	}

}
