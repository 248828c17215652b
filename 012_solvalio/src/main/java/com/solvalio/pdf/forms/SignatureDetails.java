package com.solvalio.pdf.forms;

/**
 * What the check of the file found about a signature, beside the signature itself: whether
 * content was added after it was signed, whether the file's cross-reference data had to be
 * rebuilt, and whether /ByteRange covers the whole file except the /Contents value.
 */
public class SignatureDetails {
	// assumed until the file has been checked
	private boolean contentAppended = true;
	private boolean docReconstructed = false;
	private boolean validByteRange = true;

	public boolean isContentAppended() {
		return contentAppended;
	}

	public void setContentAppended(boolean contentAppended) {
		this.contentAppended = contentAppended;
	}

	public boolean isDocReconstructed() {
		return docReconstructed;
	}

	public void setDocReconstructed(boolean docReconstructed) {
		this.docReconstructed = docReconstructed;
	}

	public boolean isValidByteRange() {
		return validByteRange;
	}

	public void setValidByteRange(boolean validByteRange) {
		this.validByteRange = validByteRange;
	}
}
