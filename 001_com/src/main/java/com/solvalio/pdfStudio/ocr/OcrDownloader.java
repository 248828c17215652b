package com.solvalio.pdfStudio.ocr;

import com.solvalio.document.graphics.OcrLanguages;
import com.solvalio.ocr.OCRBridge;
import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * Gets more OCR languages for a language list. Languages are installed for the OCR engine; where
 * the engine is not installed the user is told so, and the list is filled again with the
 * languages there are.
 */
public class OcrDownloader {

	private final Component owner;
	private final JComboBox<?> languageBox;

	public OcrDownloader(Component owner, JComboBox<?> languageBox) {
		this.owner = owner;
		this.languageBox = languageBox;
	}

	public void start() {
		if (!OCRBridge.isLoaded()) {
			MessageDialog.showWarning(owner, OCRBridge.getLoadError());
		}
		Object selection = languageBox.getSelectedItem();
		OcrLanguages.fillInstalled(languageBox);
		if (selection != null) {
			languageBox.setSelectedItem(selection);
		}
	}
}
