package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Batch task that deletes a range of pages, numbered from 1, from each file. Pages past the end
 * of a file are left out of its range; a file whose every page is in the range fails, since a
 * document keeps at least one page.
 */
public class BatchDeletePagesTask extends PageRangeTask {
	public BatchDeletePagesTask() {
		super("DeletePages", "DeletePages"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		int last = Math.min(toPage, doc.getPageCount());
		if (fromPage > last) {
			return;
		}
		if (fromPage == 1 && last == doc.getPageCount()) {
			throw new PDFException(LabelBundle.lookup.getString("DeletePages") + ": " + fromPage + "-" + last); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		doc.deletePages(fromPage - 1, last - 1);
	}
}
