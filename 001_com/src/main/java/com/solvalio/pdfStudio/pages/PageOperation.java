package com.solvalio.pdfStudio.pages;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.PageRange;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

/**
 * A page command run on a document, on the pages a range names: "DeletePages" removes them.
 */
public class PageOperation {

	public static final String DELETE_PAGES = "DeletePages"; //$NON-NLS-1$

	private String command;
	private String pages;
	private String rangeType;

	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * @param pages the 1-based pages, as a range text such as "1-3, 7"
	 */
	public void setPages(String pages) {
		this.pages = pages;
	}

	/**
	 * @param rangeType "PageRange" for the pages of setPages
	 */
	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	/**
	 * Runs the command on the document.
	 *
	 * @param values values the command may use
	 * @param owner the window the command is run from, or null
	 * @param frame the document's frame, or null
	 */
	public void apply(PdfDocumentReader document, Hashtable<String, Object> values, Object owner, DocumentFrame frame) throws PDFException {
		if (!DELETE_PAGES.equals(command)) {
			throw new PDFException("Unknown page command: " + command); //$NON-NLS-1$
		}
		// Deleted from the last page back, so the indexes of the pages still to go stay valid.
		for (Integer index : selectedPages(document).descendingSet()) {
			document.removePage(index.intValue());
		}
	}

	/**
	 * @return the 0-based indexes of the pages of the range that the document has.
	 */
	private TreeSet<Integer> selectedPages(PdfDocumentReader document) {
		TreeSet<Integer> indexes = new TreeSet<Integer>();
		List<PageRange> ranges = PageRange.parse(pages);
		for (PageRange range : ranges) {
			int end = range.getEnd() <= 0 ? document.getPageCount() : range.getEnd();
			for (int page = range.getStart(); page <= end; page++) {
				if (page >= 1 && page <= document.getPageCount()) {
					indexes.add(Integer.valueOf(page - 1));
				}
			}
		}
		return indexes;
	}
}
