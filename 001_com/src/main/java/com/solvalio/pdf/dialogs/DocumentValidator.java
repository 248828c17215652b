package com.solvalio.pdf.dialogs;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.util.PermissionChecks;

/**
 * The permission checks run before a document's content is taken out of it (export to other
 * formats) or recognised (OCR).
 */
public class DocumentValidator {

	private DocumentValidator() {
	}

	/**
	 * @throws PDFPermissionException if the document does not allow its content to be extracted
	 */
	public static void validate(PdfDocument document) throws PDFPermissionException {
		PermissionChecks.checkExtract(document);
	}

	/**
	 * Before OCR, which writes the recognised text into the pages.
	 * 
	 * @throws PDFPermissionException if the document does not allow changes
	 */
	public static void prepare(PdfDocument document) throws PDFPermissionException {
		PermissionChecks.checkModify(document);
	}
}
