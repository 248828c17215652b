/*
 * Wraps an optional base colour space for pattern fills and forwards colour and component queries
 * to it. Without a base, toRgb returns opaque black, toComponents returns the inherited
 * defaultComponents and getNumComponents returns 1. The pixel-buffer methods do no conversion:
 * three throw and three return without writing.
 */
package com.solvalio.colorspace;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;

public class PatternColorSpace extends ImageColorSpaceBase {
	private PdfColorSpace baseSpace;

	public PatternColorSpace(PdfColorSpace baseSpace) {
		this.baseSpace = baseSpace;
	}

	@Override
	public String getName() {
		return "Pattern";
	}
	
	@Override
	public String getAlias() {
		return "Pattern";
	}

	@Override
	public int toRgb(float[] argb) throws PDFException {
		// Also black when fewer than three values arrive, even with a base.
		if( baseSpace == null || argb.length < 3 )
			return 0xff000000;
		
		return baseSpace.toRgb(argb);
	}

	@Override
	public float[] toComponents(float[] data) throws PDFException {
		if( baseSpace != null )
			return baseSpace.toComponents(data);
		
		return defaultComponents;
	}
	
	public int getNumComponents() {
		if( baseSpace != null )
			return baseSpace.getNumComponents();
		
		return 1; 
	}
	
	public PdfColorSpace getBaseSpace() {
		return baseSpace;
	}

	public PdfColorSpace getUnderlyingSpace() {
		// Same object as getBaseSpace.
		return baseSpace;
	}
	
	public void writeRgbBytes(int[] inComps, int width, int height, int bpc, byte[] outInts, int index) {
		throw new RuntimeException("Not implemented yet.");
	}

	public void writeRgbBytesDefault(int[] inComps, int width, int height, int bpc, byte[] outInts, int index) {
		throw new RuntimeException("Not implemented yet.");
	}

	public void convertToRaster(int[] inComps, int width, int height, int bpc, byte[] outBytes, int index,
			ColorSpace space) {
		throw new RuntimeException("Not implemented yet.");
	}

	public ColorSpace getColorSpace() throws PDFException {
		// A plain call on the field, so a null base space throws NullPointerException.
		return baseSpace.getColorSpace();
	}

	@Override
	public void writeRgbBytesFlagged(int[] inComps, int width, int height, int bpc, byte[] outBytes, int index, boolean skip)
																																	throws PDFException {
	}

	@Override
	public void writeArgbInts(int[] inComps, int width, int height, int bpc, int[] outInts, int index) throws PDFException {
	}

	@Override
	public void writeBytes(int[] inComps, int width, int height, int bpc, byte[] outBytes, int index, boolean skip)
																													throws PDFException {
	}

}
