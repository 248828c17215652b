package com.solvalio.pdfStudio.tasks;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.edit.PageRangeItem;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A page command of the page extraction: "DeletePages" deletes the listed pages (a 1-based range
 * text such as "2-4, 7") from the document it is applied to; "NoPages" leaves it as it is.
 */
public class EditTask extends PageRangeItem {

	public static final String TAG = "PageTask"; //$NON-NLS-1$

	private static final String DELETE_PAGES = "DeletePages"; //$NON-NLS-1$

	private String command;
	private String pages;
	private String rangeType;

	public EditTask() {
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(TAG);
		saveTo(settings);
		return settings;
	}

	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		if (!DELETE_PAGES.equals(command)) {
			return null;
		}
		TreeSet<Integer> indexes = new TreeSet<Integer>();
		int pageCount = reader.getPageCount();
		for (PageRange range : PageRange.parse(pages)) {
			int end = range.getEnd() == 0 ? pageCount : Math.min(range.getEnd(), pageCount);
			for (int page = Math.max(1, range.getStart()); page <= end; page++) {
				indexes.add(page - 1);
			}
		}
		// Deleted from the last page on, so the indexes still to delete stay valid.
		Vector<Integer> ordered = new Vector<Integer>(indexes.descendingSet());
		for (int i = 0; i < ordered.size(); i++) {
			if (progress != null) {
				progress.setProgress((i + 1) * 100 / ordered.size());
			}
			reader.removePage(ordered.get(i));
		}
		return null;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getRangeType() {
		return rangeType;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}
}
