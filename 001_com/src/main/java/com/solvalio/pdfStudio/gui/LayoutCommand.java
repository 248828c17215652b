package com.solvalio.pdfStudio.gui;

/**
 * Batch Print: prints the PDF files the user picks (BatchPrintTask).
 */
public class LayoutCommand {

	public void execute(DocumentActions docActions) {
		new BatchPrintTask().start(docActions);
	}
}
