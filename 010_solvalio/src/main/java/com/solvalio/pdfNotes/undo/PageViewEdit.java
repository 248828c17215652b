package com.solvalio.pdfNotes.undo;

import com.solvalio.notes.commands.PageCommand;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.view.PageViewComponent;

/**
 * An edit of a page: once undone or redone, the page is drawn again.
 */
public class PageViewEdit extends PageCommand {

	public PageViewEdit(UndoEdit edit, PageViewComponent pageView) {
		super(edit, pageView);
	}
}
