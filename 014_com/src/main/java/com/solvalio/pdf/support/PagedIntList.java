/*
 * Splits a list of integers into fixed-size pages, where the last page may be shorter, and can
 * serve those pages in reverse order.
 */
package com.solvalio.pdf.support;

import java.util.List;

public class PagedIntList implements PagedList {

	private final List<Integer> items;
	private final int pageSize;

	private boolean reversed = false;

	public PagedIntList(List<Integer> items, final int pageSize) {
		this.items = items;
		this.pageSize = pageSize;

	}

	@Override
	public int[] getPageItems(int pageNumber) {

		if(reversed){
			// When reversed, page 0 returns the last page, but items within a page keep their
			// order.
			pageNumber = getPageCount()-1-pageNumber;
		}

		// With 10 items and a page size of 4 there are 3 pages, and page 2 holds 2 items.
		int[] result = new int[Math.min(pageSize,items.size()-pageNumber*pageSize)];

		for (int i=0; i< result.length; ++i){
			result[i] = items.get(pageNumber*pageSize + i);
		}

		return result;
	}

	@Override
	public int getPageSize(){
		return pageSize;
	}

	@Override
	public int getPageCount(){
		return items.size()/pageSize + (items.size()%pageSize != 0 ? 1 : 0);
	}

	@Override
	public int getItemCount(){
		return items.size();
	}

	@Override
	public void setReversed(boolean reversed){
		this.reversed = reversed;
	}

	@Override
	public int getPageOf(int item){
		// getPageOf ignores the reversed flag and returns -1 for an item not in the list.
		int index = items.indexOf(new Integer(item));
		if (index == -1 ){
			return index;
		}
		return index/pageSize;
	}
}
