/*
 * Declares how a viewer opens a document, either from a URL or from a folder at a page number.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.PDFException;
import com.solvalio.viewer.toolbar.Viewer;

import java.net.URL;

public interface FileOpener {

	public void openUrl(Viewer viewer, URL url) throws PDFException;

	public void openFile(Viewer viewer, String folder, int pageno) throws PDFException;
}
