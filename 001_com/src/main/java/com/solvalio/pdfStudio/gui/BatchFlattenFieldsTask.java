package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Batch task that draws the form fields of each file into the page content and removes the form.
 */
public class BatchFlattenFieldsTask extends BatchDocumentTask {

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("FlattenFields"); //$NON-NLS-1$
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		// Fields are drawn, hidden ones and ones not shown on screen are dropped.
		doc.setPagesFlags(true, false);
	}
}
