package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.preflight.conversion.PdfXConversion;

/**
 * Converts an open document to a PDF/X version (Convert To > PDF/X): the Info dictionary gets the
 * version and conformance entries, a title (the name of the file written, when the document has
 * none) and the Trapped entry PDF/X asks for.
 */
public class PdfXConverter {

	private final DocumentActions actions;

	public PdfXConverter(DocumentActions actions) {
		this.actions = actions;
	}

	/**
	 * Converts the document in place; a cancelled progress dialog stops before anything changes.
	 */
	public void convert(PdfXConversion type, ProgressDialog progress, PdfDocumentReader document) throws PDFException {
		if (progress != null && !progress.isRunning()) {
			return;
		}
		DocumentInfo info = document.getDocumentInfo();
		info.setCustomProperty("GTS_PDFXVersion", type.getVersion()); //$NON-NLS-1$
		if (type.getConformance() != null) {
			info.setCustomProperty("GTS_PDFXConformance", type.getConformance()); //$NON-NLS-1$
		}
		if ((info.getTitle() == null || info.getTitle().length() == 0) && type.getFileName() != null) {
			info.setTitle(type.getFileName());
		}
		if (info.getCustomProperty("Trapped") == null) { //$NON-NLS-1$
			info.setCustomProperty("Trapped", "False"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
