package com.solvalio.pdfStudio.gui;

/**
 * Batch HTML: exports the PDF files the user picks to HTML (HtmlExportBatch).
 */
public class RedactCommand {

	public void execute(DocumentActions docActions) {
		new HtmlExportBatch().start(docActions);
	}
}
