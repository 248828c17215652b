package com.solvalio.notes.edit;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.dest.PageRef;
import com.solvalio.shared.undo.UndoStep;

/**
 * Inserting a bookmark that goes to a page among the children of a bookmark, at an index: redo
 * inserts it, undo takes it out again.
 */
public class InsertBookmark implements UndoStep {
	private final BookmarkNode parent;
	private final int index;
	private final String title;
	private final PageRef page;
	private BookmarkNode inserted;

	public InsertBookmark(BookmarkNode parent, int index, String title, PageRef page) {
		this.parent = parent;
		this.index = index;
		this.title = title;
		this.page = page;
	}

	@Override
	public void redo() throws PDFException {
		inserted = (BookmarkNode) parent.insertChildBookmark(title, Math.min(index, parent.getChildCount()));
		if (page != null) {
			// the page itself, so the bookmark goes to it as the destination kept it
			GoToAction goTo = new GoToAction(page.getPage());
			goTo.setPageNumber(page.getPageNumber());
			inserted.addAction(goTo);
		}
	}

	@Override
	public void undo() throws PDFException {
		if (inserted != null) {
			int at = parent.getIndex(inserted);
			if (at >= 0) {
				parent.removeChildBookmark(at);
			}
			inserted = null;
		}
	}

	/**
	 * @return the bookmark inserted, or null while it is not
	 */
	public BookmarkNode getBookmark() {
		return inserted;
	}
}
