package com.solvalio.document.commands;

import com.solvalio.document.OcrDocument;
import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;

/**
 * An edit of one page that undo and redo take back and do again by putting back the page's
 * annotations and content streams as they were before and after it.
 */
public abstract class PageStateCommand implements UndoEdit {

	protected final OcrDocument page;
	protected OcrDocument.PageState before;
	protected OcrDocument.PageState after;
	private String name;

	protected PageStateCommand(OcrDocument page) {
		this.page = page;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void undo() {
		restore(before);
	}

	@Override
	public void redo() {
		restore(after);
	}

	private void restore(OcrDocument.PageState state) {
		if (state == null) {
			return;
		}
		try {
			page.restoreState(state);
		} catch (PDFException e) {
			Logger.log(e);
		}
	}
}
