package com.solvalio.pdf;

public class ValidationFlags {
	/**
	 * Signature object valid or not (cryptography test)
	 */
	public boolean signatureIntact = true;

	/**
	 * Certificate chain not rejected
	 */
	public boolean certificatesNotRevoked = true;

	/**
	 * True if the document content has been modified in any way
	 */
	public boolean documentChanged = false;
	
	/**
	 * True if content was added without modifying the original content
	 */
	public boolean contentAdded = true;
	
	/**
	 * True if the document content hasn't been modified
	 */
	public boolean documentUnmodified = true;
	
	/**
	 * True if the signature timestamp is tested and the timestamp is not secure
	 */
	public boolean timestampInsecure = false;

	/**
	 * Repeats the field initializers. documentChanged and timestampInsecure keep their false
	 * defaults.
	 */
	public ValidationFlags() {
		this.signatureIntact = true;
		this.certificatesNotRevoked = true;
		this.contentAdded = true;
		this.documentUnmodified = true;
	}

	/**
	 * documentUnmodified stays true and timestampInsecure stays false whatever is passed, so
	 * documentChanged=true can sit beside documentUnmodified=true.
	 */
	public ValidationFlags(boolean signatureIntact, boolean certificatesNotRevoked, boolean documentChanged, boolean contentAdded) {
		this.signatureIntact = signatureIntact;
		this.certificatesNotRevoked = certificatesNotRevoked;
		this.documentChanged = documentChanged;
		this.contentAdded = contentAdded;
	}

	/**
	 * Copies all six flags. f must not be null.
	 */
	public ValidationFlags(ValidationFlags f) {
		this.signatureIntact = f.signatureIntact;
		this.certificatesNotRevoked = f.certificatesNotRevoked;
		this.documentChanged = f.documentChanged;
		this.contentAdded = f.contentAdded;
		this.documentUnmodified = f.documentUnmodified;
		this.timestampInsecure = f.timestampInsecure;
	}

	public boolean getTimestampInsecure() {
		return timestampInsecure;
	}

	public void setTimestampInsecure(boolean timestampInsecure) {
		this.timestampInsecure = timestampInsecure;
	}

	public boolean getDocumentUnmodified() {
		return documentUnmodified;
	}

	public void setDocumentUnmodified(boolean documentUnmodified) {
		this.documentUnmodified = documentUnmodified;
	}
}
