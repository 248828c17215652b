/*
 * Orders page items by the position the PageMap gives for their page id: by row first, then by
 * index within the row.
 */
package com.solvalio.pdfStudio.util;

import java.util.Comparator;

public class PageOrderComparator implements Comparator<com.solvalio.pdfStudio.model.PageItem> {
	private PageMap pageMap;

	public PageOrderComparator ( com.solvalio.pdfStudio.util.PageMap pageMap ) {
		this.pageMap = pageMap;
	}
	@Override
	public int compare ( com.solvalio.pdfStudio.model.PageItem pf1, com.solvalio.pdfStudio.model.PageItem pf2 ) {
		com.solvalio.pdfStudio.model.PageInfo pi1 = pageMap.getPageInfo ( pf1.getPageId() );
		com.solvalio.pdfStudio.model.PageInfo pi2 = pageMap.getPageInfo ( pf2.getPageId() );
		
		// compare the document index first
		if ( pi1.position.getRow() != pi2.position.getRow() )
			return compareInts ( pi1.position.getRow(), pi2.position.getRow() );
		
		return compareInts ( pi1.position.getIndex(), pi2.position.getIndex() );
	}
	
	/**
	 * Returns 1, -1 or 0 from plain comparisons, e.g. compareInts(3, 7) gives -1.
	 */
	private int compareInts(int a, int b) {
		if (a > b) return 1;
		if (a < b) return -1;
		return 0;
	}
}
