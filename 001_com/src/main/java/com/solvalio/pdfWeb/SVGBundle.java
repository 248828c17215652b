package com.solvalio.pdfWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of SVG documents, one for each page of a PDF document, in page order.
 */
public class SVGBundle {
	private List<String> pages = new ArrayList<String>();

	/**
	 * Adds the SVG of the next page.
	 */
	public void addPage(String svg) {
		pages.add(svg);
	}

	public int getPageCount() {
		return pages.size();
	}

	/**
	 * @return the SVG of the page at the 0-based index.
	 */
	public String getPage(int pageIndex) {
		return pages.get(pageIndex);
	}
}
