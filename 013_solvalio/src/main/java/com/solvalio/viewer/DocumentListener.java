package com.solvalio.viewer;

import com.solvalio.pdf.PDFException;

public interface DocumentListener {

	/**
	 * Given the viewer panel. A PDFException thrown here propagates to the caller.
	 */
	public void handleDocument (PdfViewerPanel viewerPanel) throws PDFException;
}
