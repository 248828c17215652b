package com.solvalio.pdfNotes.undo;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.view.PageViewComponent;

/**
 * An edit of a page: once undone or redone, the page is drawn again.
 */
public class PageViewEdit implements UndoEdit {

	private final UndoEdit edit;
	private final PageViewComponent pageView;

	public PageViewEdit(UndoEdit edit, PageViewComponent pageView) {
		this.edit = edit;
		this.pageView = pageView;
	}

	@Override
	public String getName() {
		return edit.getName();
	}

	@Override
	public void undo() {
		edit.undo();
		pageView.refresh();
	}

	@Override
	public void redo() {
		edit.redo();
		pageView.refresh();
	}
}
