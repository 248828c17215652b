package com.solvalio.pdfStudio.download;

import com.solvalio.pdfStudio.ocr.OcrDownloader;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * Gets more OCR languages for the language list of the batch OCR.
 */
public class LanguageDownloadDialog extends OcrDownloader {

	public LanguageDownloadDialog(Component owner, JComboBox<?> languageBox) {
		super(owner, languageBox);
	}

	public void showDialog() {
		start();
	}
}
