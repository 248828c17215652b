package com.solvalio.pdfStudio.gui;

/**
 * Batch SVG: exports the PDF files the user picks to SVG (SvgExportTask).
 */
public class StampCommand {

	public void execute(DocumentActions docActions) {
		new SvgExportTask().start(docActions);
	}
}
