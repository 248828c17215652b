package com.solvalio.pdfStudio.ocr;

import com.solvalio.eb.graphics.ComboUtils;
import com.solvalio.ocr.OCRBridge;
import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * Gets more OCR languages for a language list of the preferences. Where the OCR engine is not
 * installed the user is told so; the list is then filled again with the languages there are,
 * keeping its selection.
 */
public class OcrLanguageDownloadDialog {

	private final Component owner;
	private final JComboBox<?> languageBox;

	public OcrLanguageDownloadDialog(Component owner, JComboBox<?> languageBox) {
		this.owner = owner;
		this.languageBox = languageBox;
	}

	public void showDialog() {
		if (!OCRBridge.isLoaded()) {
			MessageDialog.showWarning(owner, OCRBridge.getLoadError());
		}
		Object selection = languageBox.getSelectedItem();
		ComboUtils.populateLanguages(languageBox);
		if (selection != null) {
			languageBox.setSelectedItem(selection);
		}
	}
}
