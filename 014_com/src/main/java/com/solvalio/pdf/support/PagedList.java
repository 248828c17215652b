package com.solvalio.pdf.support;

/**
 * A list of items split into pages of a fixed size, read a page at a time.
 */
public interface PagedList {

	int[] getPageItems(int pageNumber);

	int getPageSize();

	int getPageCount();

	int getItemCount();

	void setReversed(boolean reversed);

	int getPageOf(int item);
}
