package com.solvalio.document.commands;

import com.solvalio.document.OcrDocument;

/**
 * The flattening of a comment into its page (OcrUtils.flattenAnnotations): undo puts back the
 * page's annotations and content streams as they were before, redo as they were after.
 */
public class FlattenCommand extends PageStateCommand {

	public FlattenCommand(OcrDocument page, OcrDocument.PageState before) {
		super(page);
		this.before = before;
	}

	/**
	 * @param after the state of the page once the comment was flattened
	 */
	public void setDone(OcrDocument.PageState after) {
		this.after = after;
	}
}
