package com.solvalio.verifier.impl;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.report.ReportOptions;

import java.io.IOException;

/**
 * Puts the findings of a preflight run into the checked document.
 */
public interface DocumentVerifier {

	/**
	 * Adds a note for each finding to the document.
	 */
	void verify() throws PDFException;

	/**
	 * Adds the report to the document as pages of its own.
	 *
	 * @param position -1 to add the pages after the document's, 0 to put them before
	 */
	void appendReport(int width, int height, int position, ReportOptions options) throws IOException, PDFException;
}
