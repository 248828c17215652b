package com.solvalio.pdf.common;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.document.PermissionChecks;

import java.awt.Component;

/**
 * Checks a document command makes before it runs; each tells the user why it refuses.
 */
public class DocumentChecks {

	public static boolean checkCanModify(PdfDocument doc, Component parent) {
		return PermissionChecks.canChangeDocumentReporting(doc, parent);
	}

	/**
	 * @return true if the document's content may be extracted (exported).
	 */
	public static boolean checkDocument(PdfDocument doc, Component parent) {
		return PermissionChecks.checkExtractText(doc, parent);
	}

	/**
	 * Changing the document's security is a change of the document.
	 */
	public static void checkPermission(PdfDocument doc) throws PDFPermissionException {
		PermissionChecks.ensureCanChangeDocument(doc);
	}
}
