package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Batch Extract: keeps a range of pages, numbered from 1, of each PDF file the user picks and
 * writes them as a new file. Pages past the end of a file are left out of its range.
 */
public class SecurityCommand extends PageRangeTask {
	public SecurityCommand() {
		super("Extract", "BExtractDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		int count = doc.getPageCount();
		if (fromPage > count) {
			throw new PDFException(LabelBundle.lookup.getString("Extract") + ": " + fromPage + "-" + toPage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (toPage < count) {
			doc.deletePages(toPage, count - 1);
		}
		if (fromPage > 1) {
			doc.deletePages(0, fromPage - 2);
		}
	}
}
