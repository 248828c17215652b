package com.solvalio.model.document;

import com.solvalio.document.PdfDocumentReader;

/**
 * The security of an open document as the converters need it: the password it was opened with,
 * passed on when a copy of it is read again.
 */
public class DocumentSecurity {

	private final PdfDocumentReader document;

	private DocumentSecurity(PdfDocumentReader document) {
		this.document = document;
	}

	public static DocumentSecurity forDocument(PdfDocumentReader document) {
		return new DocumentSecurity(document);
	}

	public Encryption getEncryption() {
		return new Encryption();
	}

	/**
	 * The document's encryption.
	 */
	public class Encryption {

		/**
		 * The password the document was opened with, or null.
		 */
		public String getPassword() {
			return document.getOpenPassword();
		}
	}
}
