/*
 * Represents an N-colorant space whose values are first mapped by tintTransform into
 * alternateSpace, which then produces RGB, bytes or ARGB. The constructor records N, builds a
 * bracketed colorant list for display and sets isAllNone when every colorant is None; in that case
 * toRgb returns 0 and every other conversion throws. Raster writers either pass the tint function
 * and alternate space to ColorConversions helpers, or first run applyTintTransform to get 8-bit
 * samples and then call the same method on alternateSpace with bpc 8. The ColorCache is created on
 * the first such call and shared by later calls.
 */
package com.solvalio.colorspace;

import com.solvalio.function.PdfFunction;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.color.ColorSpace;

/*
 * File: DeviceNColorSpace.java
 */
public class DeviceNColorSpace extends ImageColorSpaceBase {
	
	private PdfColorSpace alternateSpace;
	private PdfFunction tintTransform;
	private int componentCount;
	/**
	 * Starts true and is cleared by any colorant not equal to None, so an empty colorant array
	 * leaves it true.
	 */
	private boolean isAllNone;
	/**
	 * For colorants Cyan and Magenta this becomes "[Cyan, Magenta]"; it stays null for an empty
	 * array because the loop never runs.
	 */
	private String colorantList;
	private ColorCache cache;
	
	public DeviceNColorSpace(PdfArray colorantArray, PdfColorSpace alternateSpace, PdfFunction tintTransform) throws PDFException {
		this.alternateSpace = alternateSpace;
		this.tintTransform = tintTransform;
		componentCount = colorantArray.size();
		isAllNone = true;
		
		// Build a list of colorants
		for (int i=0; i<colorantArray.size(); i ++) {
			// Every entry must be a PdfName; anything else fails the cast with a
			// ClassCastException.
			String currentColorant = ((PdfName) colorantArray.get(i)).getName();
			if (!ColorUtil.isEqual(currentColorant, "None")) {
				isAllNone = false;
			}
			
			if (i == 0) {
				colorantList = "["; //$NON-NLS-1$
			}
			colorantList += currentColorant;
			if (i < colorantArray.size() - 1) {
				colorantList += ", "; //$NON-NLS-1$
			} else if (i == colorantArray.size() - 1) {
				colorantList += "]"; //$NON-NLS-1$
			}
		}
	}

	public String getColorantList() {
		return colorantList;
	}
	
	@Override
	public String getName() {
		return "DeviceN"; //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return "DeviceN(" + componentCount + " components)"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getNumComponents() {
		return componentCount;
	}
	
	public int toRgb(float[] values) {
		if (isAllNone) {
			// All colorants are "none", so we return 0. it shouldn't paint anything anyway.
			return 0;
		}
		try {
			// A fresh evaluator is created on each call; if evaluation or the alternate conversion
			// throws, -16777216 (0xff000000, opaque black) is returned.
			float[] alternateValues = tintTransform.createEvaluator().evaluate(values, null);
			return alternateSpace.toRgb(alternateValues);
		} catch (PDFException e) {
			return -16777216;
		}
	}
	
	public float[] toComponents(float[] components) throws PDFException {
		if (isAllNone) {
			throw new PDFException("Not implemented yet.");
		}
		// Unlike toRgb, evaluation errors propagate to the caller here.
		float[] alternateValues = tintTransform.createEvaluator().evaluate(components, null);
		return alternateSpace.toComponents(alternateValues);
	}

	public PdfColorSpace getAlternateSpace() {
		return alternateSpace;
	}

	/**
	 * Returns the same object as getAlternateSpace.
	 */
	public PdfColorSpace getAlternateColorSpace() {
		return alternateSpace;
	}

	@Override
	public void writeGrayBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos) {
		if (isAllNone) {
			// All colorants are "none": not supported here.
			throw new RuntimeException("Not implemented yet.");
		} else {
			ColorConversions.convertRasterToBytesTint(samples, w, h, bpc, buffer, bufferPos, componentCount, tintTransform, alternateSpace);
		}
	}

	@Override
	public void writeRgbBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos) {
		if (isAllNone) {
			// All colorants are "none": not supported here.
			throw new RuntimeException("Not implemented yet.");
		} else {
			ColorConversions.convertRasterToBytesTintReverse(samples, w, h, bpc, buffer, bufferPos, componentCount, alternateSpace, tintTransform);
		}
	}

	@Override
	public void convertRasterToSpace(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, ColorSpace dstSpace) {
		if (isAllNone) {
			// All colorants are "none": not supported here.
			throw new RuntimeException("Not implemented yet.");
		} else {
			ColorConversions.convertRasterToSpaceTint(samples, w, h, bpc, buffer, bufferPos, componentCount, alternateSpace, tintTransform, dstSpace);
		}
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		// Java2D sees the alternate space, so anything using this ColorSpace works on alternate
		// components rather than on the N colorants.
		return alternateSpace.getColorSpace();
	}

	@Override
	public void writeRgbBytesFlagged(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, boolean hasJPXAlpha) throws PDFException {
		if (isAllNone) {
			// All colorants are "none": not supported here.
			throw new PDFException("Not implemented yet.");
		} else {
			if (cache == null) {
				// 256 entries: applyTintTransform() produces 8-bit samples.
				cache = new ColorCache(1<<8);
			}
			// The transformed samples hold alternateSpace.getNumComponents() values per pixel at 8
			// bits, which is why bpc is reset before delegating.
			samples = ColorConversions.applyTintTransform(samples, w, h, bpc, componentCount, tintTransform, alternateSpace.getNumComponents(), cache);
			bpc = 8;
			alternateSpace.writeRgbBytesFlagged(samples, w, h, bpc, buffer, bufferPos, hasJPXAlpha);
		}
	}

	@Override
	public void writeArgbInts(int[] samples, int w, int h, int bpc, int[] results, int dstPosition) throws PDFException {
		if (isAllNone) {
			// All colorants are "none": not supported here.
			throw new PDFException("Not implemented yet.");
		} else {
			if (cache == null) {
				// 256 entries: applyTintTransform() produces 8-bit samples.
				cache = new ColorCache(1<<8);
			}
			samples = ColorConversions.applyTintTransform(samples, w, h, bpc, componentCount, tintTransform, alternateSpace.getNumComponents(), cache);
			bpc = 8;
			alternateSpace.writeArgbInts(samples, w, h, bpc, results, dstPosition);
		}
	}

	@Override
	public void writeBytes(int[] samples, int w, int h, int bpc, byte[] buffer, int bufferPos, boolean hasJPXAlpha) throws PDFException {
		if (isAllNone) {
			// All colorants are "none": not supported here.
			throw new PDFException("Not implemented yet.");
		} else {
			if (cache == null) {
				// 256 entries: applyTintTransform() produces 8-bit samples.
				cache = new ColorCache(1<<8);
			}
			samples = ColorConversions.applyTintTransform(samples, w, h, bpc, componentCount, tintTransform, alternateSpace.getNumComponents(), cache);
			bpc = 8;
			alternateSpace.writeBytes(samples, w, h, bpc, buffer, bufferPos, hasJPXAlpha);
		}
	}

}
