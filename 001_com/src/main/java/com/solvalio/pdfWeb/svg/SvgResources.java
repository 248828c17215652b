package com.solvalio.pdfWeb.svg;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the SVG output of a document shares between its pages: the displayed size of each page,
 * which places the pages of a whole-document SVG, and the counter that keeps the element IDs of
 * all pages apart.
 */
public class SvgResources {
	private Map<Integer, double[]> pageSizes = new HashMap<Integer, double[]>();

	private AtomicInteger idCounter = new AtomicInteger(0);

	void addPageSize(int pageIndex, double width, double height) {
		pageSizes.put(pageIndex, new double[] { width, height });
	}

	/**
	 * @return the width and height, in points, of the page as displayed, or null for a page not
	 *         collected.
	 */
	double[] getPageSize(int pageIndex) {
		return pageSizes.get(pageIndex);
	}

	/**
	 * @return a number not used by any element ID before.
	 */
	int nextId() {
		return idCounter.incrementAndGet();
	}
}
