/*
 * Splits an ordered list of page numbers into consecutive groups of groupSize, the last possibly
 * shorter, and maps group indices to page arrays and pages back to groups. The reversed flag flips
 * group order only in getGroupPages; getGroupOfPage ignores it.
 */
package com.solvalio.pdf.misc;

import java.util.List;

/**
 * The list implementation of page groups.
 * 
 */
public class ListPageGrouping implements PageGrouping {

	private final List<Integer> pages;
	private final int groupSize;
	private boolean reversed = false;

	public ListPageGrouping(List<Integer> pages, int groupSize) {
		this.pages = pages;
		this.groupSize = groupSize;
	}

	@Override
	public int []getGroupPages(int index) {
		if (reversed) {
			index = getGroupCount() - 1 - index;
		}
		
		// Trims the last group, e.g. 10 pages, size 4, group 2 gets min(4, 10 - 8) = 2 pages.
		int []pageIndices = new int[Math.min(groupSize, pages.size() - index * groupSize)];
		for (int i = 0; i < pageIndices.length; i++) {
			pageIndices[i] = pages.get(index * groupSize + i);
		}

		return pageIndices;
	}

	@Override
	public int getGroupSize() {
		return groupSize;
	}

	@Override
	public int getGroupCount() {
		// Ceiling division: 10 pages of size 4 give 2 + 1 = 3 groups.
		return pages.size() / groupSize + ((pages.size() % groupSize) != 0 ? 1 : 0);
	}
	
	/**
	 * Returns the number of pages.
	 * 
	 * @return the total number of pages across all groups
	 */
	@Override
	public int getPageCount () {
		return pages.size();
	}

	@Override
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	@Override
	public int getGroupOfPage(int page) {
		// Returns -1 for a page not in the list.
		int pageIndex = pages.indexOf(new Integer(page));
		if (pageIndex == -1) {
			return pageIndex;
		}
		return pageIndex / groupSize;
	}
}
