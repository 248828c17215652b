package com.solvalio.ocr;

import com.solvalio.document.CatalogAccess;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ContentWriter;
import com.solvalio.pdf.objects.PdfReference;

/**
 * Stores new objects written for a document, such as stamp forms, in its object table.
 */
public class RegistrationResult {

	private final PdfDocumentReader document;

	private RegistrationResult(PdfDocumentReader document) {
		this.document = document;
	}

	public static RegistrationResult forDocument(PdfDocumentReader document) {
		return new RegistrationResult(document);
	}

	/**
	 * Stores the form as an indirect object of the document; its reference is kept by the form.
	 */
	public PdfReference register(ContentWriter form) throws PDFException {
		if (form.toObject() == null) {
			form.setReference(PdfReference.createReference(CatalogAccess.getCatalog(document), form));
		}
		return form.toObject();
	}
}
