package com.solvalio.notes.panels;

import com.solvalio.notes.tools.PanTool;
import com.solvalio.notes.tools.panels.RulerPanel;
import com.solvalio.pdf.dom.IPDFPage;

import javax.swing.AbstractButton;
import javax.swing.JList;

/**
 * The view of the document's pages a viewer gives beside its page view: the panel shown while no
 * document is open, where files are dropped, and where the pages are assembled.
 */
public interface DocumentView extends PanTool, RulerPanel {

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

	/**
	 * The list of the document's pages, whose selection is the pages selected.
	 */
	public JList<Integer> getPageList();

	/**
	 * The view's button that closes the document.
	 */
	public AbstractButton getCloseButton();

	/**
	 * Locks the pages against assembly (insert, delete, extract), as while forms are designed.
	 */
	public void setLocked(boolean locked);
}
