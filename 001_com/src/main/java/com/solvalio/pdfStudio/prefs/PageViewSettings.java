package com.solvalio.pdfStudio.prefs;

import java.awt.print.PageFormat;

/**
 * The page settings documents made from text files are laid out with: the page size, orientation
 * and margins handed to the text converter. They start as the default page format (Letter,
 * portrait, one inch margins).
 */
public class PageViewSettings {

	private final PageFormat textOptions = new PageFormat();

	/**
	 * The page format text files are converted with.
	 */
	public PageFormat getTextOptions() {
		return textOptions;
	}
}
