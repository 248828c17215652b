package com.solvalio.pdf.view;

/**
 * The outline (bookmarks) pane of a document view, as far as its callers need it: whether it shows.
 */
public interface OutlinePane {

	public boolean isVisible();
}
