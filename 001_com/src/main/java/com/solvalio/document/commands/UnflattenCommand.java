package com.solvalio.document.commands;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;

/**
 * Puts back the comments of a page that were flattened with unflattening allowed: their content
 * streams leave the page and the comments are on it again. Undo flattens them back.
 */
public class UnflattenCommand extends PageStateCommand {

	private final PdfDocument document;

	public UnflattenCommand(PdfDocument document, OcrDocument page) {
		super(page);
		this.document = document;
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
}
