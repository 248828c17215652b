package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.io.File;
import java.io.IOException;

/**
 * Batch Export Form: writes the form data of each PDF file the user picks to an FDF file of the
 * same name in the output folder. A file without a form fails.
 */
public class CompressCommand extends BatchDocumentTask {

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("ExportForm"); //$NON-NLS-1$
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		if (doc.getForm() == null) {
			throw new PDFException(LabelBundle.lookup.getString("ExportForm")); //$NON-NLS-1$
		}
	}

	@Override
	protected void write(PdfDocumentReader doc, File source, File folder) throws PDFException, IOException {
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		doc.getForm().saveFdf(new File(folder, (dot > 0 ? name.substring(0, dot) : name) + ".fdf").getAbsolutePath(), false); //$NON-NLS-1$
	}
}
