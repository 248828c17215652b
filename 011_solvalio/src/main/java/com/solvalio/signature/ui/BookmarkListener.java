package com.solvalio.signature.ui;

import com.solvalio.pdf.Bookmark;

/**
 * Implement this to listen for bookmark events.
 */
public interface BookmarkListener {
	/**
	 * Notifies the listener of a bookmark.
	 * 
	 * @param bookmark
	 *            The bookmark
	 */
	public void onBookmark(Bookmark bookmark);
}
