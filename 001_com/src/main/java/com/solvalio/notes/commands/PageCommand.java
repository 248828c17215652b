package com.solvalio.notes.commands;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;

/**
 * An edit of one page: undo and redo run the edit, then render the page again.
 */
public class PageCommand implements UndoEdit {
	private final UndoEdit edit;
	private final PageComponent page;

	public PageCommand(UndoEdit edit, PageComponent page) {
		this.edit = edit;
		this.page = page;
	}

	@Override
	public String getName() {
		return edit.getName();
	}

	@Override
	public void undo() {
		edit.undo();
		refresh();
	}

	@Override
	public void redo() {
		edit.redo();
		refresh();
	}

	private void refresh() {
		if (page instanceof PageView) {
			((PageView) page).refreshAnnotations();
		} else if (page != null) {
			page.repaint();
		}
	}
}
