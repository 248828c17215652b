package com.solvalio.pdfStudio.commands;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.edit.PageRangeItem;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Inserts pages of a PDF file into the document: which pages of the source (a range, and all, the
 * even or the odd ones of it) and where they go (at the end, at the beginning, after a page, or
 * one after each page of the document from a page on).
 */
public class EditCommand extends PageRangeItem {

	public static final String TAG = "InsertPages"; //$NON-NLS-1$

	public static final int POSITION_END = 0;
	public static final int POSITION_BEGINNING = 1;
	public static final int POSITION_AFTER_PAGE = 2;
	public static final int POSITION_INTERLEAVE = 3;

	private static final String EVEN_SUBSET = "PageEven"; //$NON-NLS-1$
	private static final String ODD_SUBSET = "PageOdd"; //$NON-NLS-1$

	private String command;
	private String sourceFile;
	private String pageRange;
	private String pageSubset;
	private int insertPosition = POSITION_END;
	private int pageNumber;

	public EditCommand() {
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(TAG);
		saveTo(settings);
		return settings;
	}

	/**
	 * Inserts the chosen pages of the source file into the document.
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		PdfDocumentReader source = ViewerController.openDocumentFromPath(sourceFile, null);
		Vector<Integer> pages = getSourcePages(source.getPageCount());

		int index;
		switch (insertPosition) {
		case POSITION_BEGINNING:
			index = 0;
			break;
		case POSITION_AFTER_PAGE:
		case POSITION_INTERLEAVE:
			index = Math.max(0, Math.min(pageNumber, reader.getPageCount()));
			break;
		default:
			index = reader.getPageCount();
		}

		for (int i = 0; i < pages.size() && (progress == null || progress.isRunning()); i++) {
			if (progress != null) {
				progress.setProgress((i + 1) * 100 / pages.size());
			}
			reader.insertCopiedPage(source.getPage(pages.get(i)), index);
			// Interleaved pages go one after each page of the document: past the inserted page and
			// the document page that follows it.
			index += insertPosition == POSITION_INTERLEAVE ? 2 : 1;
		}
		return null;
	}

	/**
	 * The 0-based indexes of the source pages to insert, in order.
	 */
	private Vector<Integer> getSourcePages(int pageCount) {
		Vector<Integer> pages = new Vector<Integer>();
		Vector<PageRange> ranges = PageRange.parse(pageRange);
		if (ranges.isEmpty()) {
			ranges.add(new PageRange(1, pageCount));
		}
		for (PageRange range : ranges) {
			int end = range.getEnd() == 0 ? pageCount : Math.min(range.getEnd(), pageCount);
			for (int page = Math.max(1, range.getStart()); page <= end; page++) {
				if (EVEN_SUBSET.equals(pageSubset) && page % 2 != 0 || ODD_SUBSET.equals(pageSubset) && page % 2 == 0) {
					continue;
				}
				pages.add(page - 1);
			}
		}
		return pages;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public String getPageRange() {
		return pageRange;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public String getPageSubset() {
		return pageSubset;
	}

	public void setPageSubset(String pageSubset) {
		this.pageSubset = pageSubset;
	}

	public int getInsertPosition() {
		return insertPosition;
	}

	public void setInsertPosition(int insertPosition) {
		this.insertPosition = insertPosition;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
