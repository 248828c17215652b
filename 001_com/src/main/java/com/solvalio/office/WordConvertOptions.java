package com.solvalio.office;

/**
 * Options of the Word converter: besides the shared ones, the highest image resolution kept and
 * whether headings become bookmarks.
 */
public class WordConvertOptions extends OfficeConvertOptions {

	private int maxDPI = 0;
	private boolean createBookmarksForHeadings = false;

	/**
	 * @return the highest resolution images are kept at; 0 keeps them as they are.
	 */
	public int getMaxDPI() {
		return maxDPI;
	}

	public void setMaxDPI(int maxDPI) {
		this.maxDPI = maxDPI;
	}

	public boolean isCreateBookmarksForHeadings() {
		return createBookmarksForHeadings;
	}

	public void setCreateBookmarksForHeadings(boolean createBookmarksForHeadings) {
		this.createBookmarksForHeadings = createBookmarksForHeadings;
	}
}
