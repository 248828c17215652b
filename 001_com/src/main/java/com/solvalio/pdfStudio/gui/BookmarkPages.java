package com.solvalio.pdfStudio.gui;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.dom.IPDFPage;

import java.util.List;

/**
 * Finds the bookmark a page lies under: of the bookmarks that go to a page up to the page, the
 * one that goes to the latest page (the first such one in outline order when several go to the
 * same page), and gives its title.
 */
public class BookmarkPages {

	private BookmarkPages() {
	}

	/**
	 * @return the title of the page's bookmark, or null when no bookmark goes to it or a page
	 *         before it
	 */
	public static String findBookmarkForPage(BookmarkNode root, IPDFPage page) {
		if (root == null || page == null) {
			return null;
		}
		Bookmark[] best = new Bookmark[1];
		int[] bestPage = { -1 };
		collect(root.getChildren(), page.getPageIndex(), best, bestPage);
		return best[0] == null ? null : best[0].getTitle();
	}

	private static void collect(List<Bookmark> bookmarks, int pageIndex, Bookmark[] best, int[] bestPage) {
		if (bookmarks == null) {
			return;
		}
		for (Bookmark bookmark : bookmarks) {
			int target = targetPage(bookmark);
			if (target >= 0 && target <= pageIndex && target > bestPage[0]) {
				best[0] = bookmark;
				bestPage[0] = target;
			}
			collect(bookmark.getChildren(), pageIndex, best, bestPage);
		}
	}

	/**
	 * The index of the page a bookmark goes to, or -1.
	 */
	private static int targetPage(Bookmark bookmark) {
		if (bookmark.getActions() != null) {
			for (Object action : bookmark.getActions()) {
				if (action instanceof GoToAction) {
					return ((GoToAction) action).getPageNumber();
				}
			}
		}
		return -1;
	}
}
