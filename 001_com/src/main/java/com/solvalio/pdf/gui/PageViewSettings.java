package com.solvalio.pdf.gui;

/**
 * Settings of the page views shared by every viewer.
 */
public class PageViewSettings {

	/**
	 * Pixels per page point at a zoom of 100%: the page views draw one point as one pixel, the
	 * zoom alone scaling them.
	 */
	public static double displayScale = 1.0;
}
