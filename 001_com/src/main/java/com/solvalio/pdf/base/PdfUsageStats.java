package com.solvalio.pdf.base;

/**
 * Counts of the document exports the user has made in this session.
 */
public class PdfUsageStats {
	/**
	 * Comment summaries exported as PDF.
	 */
	public static int commentsPdfExportCount = 0;
}
