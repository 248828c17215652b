package com.solvalio.pdfEditor.select;

import com.solvalio.pdf.view.PageViewComponent;
import com.solvalio.pdfViewer.undo.UndoableAction;

/**
 * An edit the selection manager made on the content of a page: its name, the view of the page
 * and the edit that takes it back.
 */
public class EditCommand {

	private final String name;
	private final PageViewComponent pageView;
	private final UndoableAction undo;

	public EditCommand(String name, PageViewComponent pageView, UndoableAction undo) {
		this.name = name;
		this.pageView = pageView;
		this.undo = undo;
	}

	public String getName() {
		return name;
	}

	public PageViewComponent getPageView() {
		return pageView;
	}

	public UndoableAction getUndo() {
		return undo;
	}
}
