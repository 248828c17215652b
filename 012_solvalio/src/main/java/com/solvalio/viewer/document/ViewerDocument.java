package com.solvalio.viewer.document;

import com.solvalio.pdf.model.DocumentModel;

/**
 * The document a PdfViewer shows: the document model with the file it was read from and its
 * portfolio.
 */
public interface ViewerDocument extends DocumentModel {
	/**
	 * The file a document was read from.
	 */
	public static interface FileInfo {
		public String getFileName();
	}

	public FileInfo getFileInfo();

	/**
	 * The portfolio of the document; one without a Collection dictionary has an empty one.
	 */
	public PdfCollection getCollection();
}
