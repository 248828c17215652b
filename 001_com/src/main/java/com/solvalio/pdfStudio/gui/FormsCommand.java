package com.solvalio.pdfStudio.gui;

/**
 * Batch Sign: signs the PDF files the user picks (SignaturePlacementTask).
 */
public class FormsCommand {

	public void execute(DocumentActions docActions) {
		new SignaturePlacementTask().start(docActions);
	}
}
