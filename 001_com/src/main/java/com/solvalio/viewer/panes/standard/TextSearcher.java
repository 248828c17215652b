package com.solvalio.viewer.panes.standard;

import java.util.List;

/**
 * Finds text in the pages of a viewer's document (Viewer.getTextSearcher).
 */
public interface TextSearcher {

	/**
	 * The indexes (0-based) of the pages whose text holds the text, in page order.
	 *
	 * @param pageIndex the one page to search, or -1 for all pages
	 */
	public List<Integer> findPages(String text, boolean matchCase, int pageIndex);
}
