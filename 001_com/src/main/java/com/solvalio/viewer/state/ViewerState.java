package com.solvalio.viewer.state;

import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * The navigation state of a viewer: whether following a selection (a search hit, a tag, a content
 * item) may scroll the view, and whether such a follow has started.
 */
public class ViewerState {

	private boolean scrollLocked;
	private boolean active;
	private Object selection;

	/**
	 * True while the view must not be scrolled to follow a selection.
	 */
	public boolean isScrollLocked() {
		return scrollLocked;
	}

	public void setScrollLocked(boolean scrollLocked) {
		this.scrollLocked = scrollLocked;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Starts following a selection in the viewer.
	 */
	public void activate(Viewer viewer, Object selection) {
		this.active = true;
		this.selection = selection;
	}

	public void deactivate() {
		active = false;
		selection = null;
	}

	public Object getSelection() {
		return selection;
	}

	/**
	 * Shows a page, index 0-based, unless scrolling is locked.
	 */
	public void goToPage(Viewer viewer, int pageIndex) {
		if (!scrollLocked) {
			viewer.setPage(pageIndex + 1);
		}
	}

	/**
	 * The width in pixels a page, index 0-based, takes in the viewer at its zoom; 0 when there is
	 * no such page.
	 */
	public double getPageWidth(Viewer viewer, int pageIndex) {
		PageComponent page = viewer.getPagePanel(pageIndex + 1);
		return page == null ? 0 : page.getPreferredSize().getWidth();
	}

	/**
	 * The number of pages one step forward from a page (1-based) moves the view: the viewer lays
	 * out one page per row, so one.
	 */
	public int getPagesForward(int pageNumber) {
		return 1;
	}

	/**
	 * The number of pages one step back from a page (1-based) moves the view: one, as forward.
	 */
	public int getPagesBackward(int pageNumber) {
		return 1;
	}
}
