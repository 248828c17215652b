package com.solvalio.pdfProcess.redaction;

/**
 * Use this for reporting when the image is modifed in different
 * pages.
 */
public interface PageCallback {
	/**
	 * index is the zero-based number of a page in which at least one image operator was changed.
	 */
	void onPageMatch(int index);
}
