package com.solvalio.preflight.report;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.results.PreflightReport;

import java.io.IOException;

/**
 * A finished preflight run on a document, whose report can be saved.
 */
public interface PreflightJob extends PreflightReport {

	/**
	 * Writes the report as a PDF file.
	 *
	 * @param width the page width in points
	 * @param height the page height in points
	 */
	void exportPdf(String path, int width, int height, ReportOptions options) throws IOException, PDFException;
}
