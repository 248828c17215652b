package com.solvalio.bookmarks;

import com.solvalio.pdf.PDFException;
import com.solvalio.viewer.PdfViewerPanel;

import java.net.URL;

/**
 * Implementations load documents into the viewer passed in and report failures as PDFException.
 */
public interface FileOpener {

	public void openUrl(PdfViewerPanel viewer, URL url) throws PDFException;

	public void openFile(PdfViewerPanel viewer, String folder, int pageno) throws PDFException;
}
