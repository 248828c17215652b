package com.solvalio.pdf.ui;

/**
 * Screen pixels per PDF point at 100% zoom: the screen's resolution over the 72 points of an inch.
 */
public class ScreenScale {

	public static final double FACTOR = ScreenResolution.dpi / 72.0;

	private ScreenScale() {
	}
}
