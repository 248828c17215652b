package com.solvalio.pdf.misc;

/**
 * The pages to print, cut into groups that share one sheet (pages per sheet). Groups are counted
 * from 0; reversing changes the order of the groups.
 */
public interface PageGrouping {

	public int[] getGroupPages(int index);

	public int getGroupSize();

	public int getGroupCount();

	public int getPageCount();

	public void setReversed(boolean reversed);

	public int getGroupOfPage(int page);
}
