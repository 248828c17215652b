package com.solvalio.pdfProcess.content.objects;

/**
 * Hears of the changes of the objects of a page's content.
 */
public interface PageObjectListener {

	/**
	 * @param changed true when the page's content was changed
	 */
	void objectChanged(PageObject go, boolean changed);
}
