/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves. PDF/UA tagging needs the SDK,
 * so the conversion fails with PDFNetException.
 */
package com.pdftron.pdf.pdfua;

import com.pdftron.common.PDFNetException;

public class PDFUAConformance {

	public void autoConvert(String inputPath, String outputPath, PDFUAOptions options) throws PDFNetException {
		throw new PDFNetException("PDF/UA tagging is not available on this system");
	}

	public void close() {
	}
}
