package com.solvalio.document.commands;

import com.solvalio.document.OcrDocument;
import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;

/**
 * The flattening of a comment into its page (OcrUtils.flattenAnnotations): undo puts back the
 * page's annotations and content streams as they were before, redo as they were after.
 */
public class FlattenCommand implements UndoEdit {

	private final OcrDocument page;
	private final OcrDocument.PageState before;
	private OcrDocument.PageState after;
	private String name;

	public FlattenCommand(OcrDocument page, OcrDocument.PageState before) {
		this.page = page;
		this.before = before;
	}

	/**
	 * @param after the state of the page once the comment was flattened
	 */
	public void setDone(OcrDocument.PageState after) {
		this.after = after;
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
		try {
			page.restoreState(state);
		} catch (PDFException e) {
			Logger.log(e);
		}
	}
}
