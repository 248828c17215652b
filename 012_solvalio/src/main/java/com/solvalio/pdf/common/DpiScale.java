package com.solvalio.pdf.common;

/**
 * The screen's DPI scale factor, for sizes given at 96 DPI.
 */
public class DpiScale {
	public static double getScale() {
		return com.solvalio.pdf.util.DpiScale.getScaleFactor();
	}
}
