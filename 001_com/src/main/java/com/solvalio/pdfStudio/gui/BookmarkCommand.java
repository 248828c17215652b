package com.solvalio.pdfStudio.gui;

/**
 * Batch Convert to Images: renders the pages of the PDF files the user picks to image files (ImageExportDialog).
 */
public class BookmarkCommand {

	public void execute(DocumentActions docActions) {
		new ImageExportDialog().start(docActions);
	}
}
