package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.FileConverter;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.io.File;
import java.io.IOException;

/**
 * Batch PDF/A: converts each PDF file the user picks to PDF/A-1b through FileConverter.
 */
public class CropCommand extends BatchDocumentTask {
	/** The second of FileConverter's conformance codes, PDF/A-1b (PDF/A-1a is the first). */
	private static final int PDFA_1B = 2;

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("PDFABatch"); //$NON-NLS-1$
	}

	@Override
	protected PdfDocumentReader open(File file) throws PDFException, IOException {
		return FileConverter.convertToPdfA(file, PDFA_1B);
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) {
		// open has converted the file already.
	}
}
