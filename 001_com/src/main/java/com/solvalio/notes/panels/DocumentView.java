package com.solvalio.notes.panels;

import com.solvalio.pdf.dom.IPDFPage;

/**
 * The view of the document's pages a viewer gives beside its page view: the panel shown while no
 * document is open, where files are dropped, and where the pages are assembled.
 */
public interface DocumentView {

	/**
	 * Shows a page again after it or its annotations changed.
	 */
	public void updatePage(IPDFPage page, int pageIndex);

	/**
	 * Sets the state the window's layout gives the view (1: shown).
	 */
	public void setPaneState(int state);

	/**
	 * Shows or hides the view's header (its title and buttons).
	 */
	public void setHeaderVisible(boolean visible);
}
