package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Batch task that deletes every comment of each file; form fields, links and popups stay.
 */
public class BatchDeleteCommentsTask extends BatchDocumentTask {

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("DeleteComments"); //$NON-NLS-1$
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		doc.deleteAllComments();
	}
}
