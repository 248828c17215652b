package com.solvalio.office;

/**
 * Options of the Excel converter: besides the shared ones, how sheets are fitted on pages, whether
 * each sheet gets a bookmark and how many pages a workbook may fill.
 */
public class ExcelConvertOptions extends OfficeConvertOptions {

	/**
	 * How a sheet is laid out on the pages. The names are the label keys the options show.
	 */
	public enum Paging {
		ActualSize, FitToPage, FitToWidth
	}

	/**
	 * Thrown by the layout when a workbook reaches the page limit; the pages made so far are kept.
	 */
	public static class MaxPageCountReached extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public MaxPageCountReached(int maxPageCount) {
			super("Maximum page count reached: " + maxPageCount); //$NON-NLS-1$
		}
	}

	private boolean createBookmarks = true;
	private int maxPageCount = -1;
	private Paging paging = Paging.ActualSize;

	public boolean isCreateBookmarks() {
		return createBookmarks;
	}

	public void setCreateBookmarks(boolean createBookmarks) {
		this.createBookmarks = createBookmarks;
	}

	/**
	 * @return the most pages a workbook may fill; zero or less for no limit.
	 */
	public int getMaxPageCount() {
		return maxPageCount;
	}

	public void setMaxPageCount(int maxPageCount) {
		this.maxPageCount = maxPageCount;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}
}
