package com.solvalio.graphics.color;

import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.graphics.colorspace.PdfColorSpace;

/**
 * The colour space colours are in where nothing names one.
 */
public class DefaultColorSpace {

	private DefaultColorSpace() {
	}

	public static PdfColorSpace getInstance() {
		return ColorSpaces.getDefault();
	}
}
