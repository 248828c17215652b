package com.solvalio.document.commands;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocument;
import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;

/**
 * Puts back the comments of a page that were flattened with unflattening allowed: their content
 * streams leave the page and the comments are on it again. Undo flattens them back.
 */
public class UnflattenCommand implements UndoEdit {

	private final PdfDocument document;
	private final OcrDocument page;
	private OcrDocument.PageState before;
	private OcrDocument.PageState after;
	private String name;

	public UnflattenCommand(PdfDocument document, OcrDocument page) {
		this.document = document;
		this.page = page;
	}

	/**
	 * Unflattens the page's comments.
	 */
	public void apply() throws PDFException {
		before = page.saveState();
		if (OcrUtils.unflattenAnnotations(page)) {
			document.setModified(true);
		}
		after = page.saveState();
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
