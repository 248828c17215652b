package com.solvalio.pdfStudio.scan;

import com.solvalio.ocr.OCRException;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

/**
 * Told when an optimize task has written its file.
 */
public interface OptimizeCallback {

	void onComplete() throws OCRException, IOException, PDFException;
}
