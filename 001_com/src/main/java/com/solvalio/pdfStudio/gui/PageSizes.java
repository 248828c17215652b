package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.PageDimension;

/**
 * The standard page sizes by name (Letter, A4, ...), in points, as the settings know them.
 */
public class PageSizes {

	private PageSizes() {
	}

	/**
	 * @param orientation TableOfContents.portrait or TableOfContents.landscape
	 */
	public static PageDimension getDimension(String pageSize, String orientation) {
		return new AppSettings().computePageSize(pageSize, TableOfContents.landscape.equals(orientation) ? AppSettings.LANDSCAPE : AppSettings.PORTRAIT);
	}
}
