package com.solvalio.security.handlers;

import com.solvalio.document.PdfDocumentReader;

/**
 * The passwords a document was opened with.
 */
public class PasswordSecurity {
	private final PdfDocumentReader document;

	private PasswordSecurity(PdfDocumentReader document) {
		this.document = document;
	}

	public static PasswordSecurity forDocument(PdfDocumentReader document) {
		return new PasswordSecurity(document);
	}

	/**
	 * @return the credentials: this, for getOpenPassword
	 */
	public PasswordSecurity getCredentials() {
		return this;
	}

	/**
	 * @return the password the document was opened with, or null
	 */
	public String getOpenPassword() {
		return document.getOpenPassword();
	}
}
