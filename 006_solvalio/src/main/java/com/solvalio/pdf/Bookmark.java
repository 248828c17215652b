package com.solvalio.pdf;

import java.util.List;
import java.util.Vector;

/**
 * One entry of a document's outline (bookmark) tree: a title, the actions run when the entry is
 * activated, and the child entries below it.
 */
public interface Bookmark {

	/**
	 * Returns the title shown for the entry.
	 */
	public String getTitle();

	public void setTitle(String title);

	/**
	 * Returns the actions run when the entry is activated, in the order they run.
	 */
	public Vector getActions();

	/**
	 * Returns the child entries in outline order.
	 */
	public List<Bookmark> getChildren();

	public int getChildCount();

	/**
	 * Removes the child entry at index from the outline.
	 */
	public void removeChildBookmark(int index) throws PDFException;
}
