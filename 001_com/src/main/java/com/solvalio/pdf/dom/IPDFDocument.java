package com.solvalio.pdf.dom;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.DataSource;

/**
 * A PDF document as the windows and dialogs see it: its pages, where it was read from, its
 * permissions and its outline.
 */
public interface IPDFDocument {

	/**
	 * The page at a 0-based index.
	 */
	public IPDFPage getIPage(int pageIndex);

	public int getPageCount();

	/**
	 * The source the document was read from.
	 */
	public DataSource getPDFSource();

	/**
	 * What the document's security handler, signatures and usage rights allow.
	 */
	public AllPDFPermissions getPDFPermissions();

	/**
	 * The root of the outline (bookmarks), or null.
	 */
	public Bookmark getRootBookmark();
}
