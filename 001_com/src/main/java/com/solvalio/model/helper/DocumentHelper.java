package com.solvalio.model.helper;

import com.solvalio.document.PdfDocumentReader;

/**
 * State of an open document: its encryption password and its modified flag.
 */
public class DocumentHelper {
	private final PdfDocumentReader document;

	private DocumentHelper(PdfDocumentReader document) {
		this.document = document;
	}

	public static DocumentHelper forDocument(PdfDocumentReader document) {
		return new DocumentHelper(document);
	}

	/**
	 * @return the encryption: this, for getPassword
	 */
	public DocumentHelper getEncryption() {
		return this;
	}

	/**
	 * @return the password the document was opened with, or null
	 */
	public String getPassword() {
		return document.getOpenPassword();
	}

	/**
	 * Sets the document's modified flag.
	 */
	public void setFlag(boolean modified) {
		document.setModified(modified);
	}
}
