package com.solvalio.pdfStudio.ocrdownload;

import com.solvalio.pdfStudio.ocr.OcrDownloader;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * The download of OCR languages offered from a language list (see OcrDownloader).
 */
public class LanguageDownloadDialog {

	private final OcrDownloader downloader;

	public LanguageDownloadDialog(Component owner, JComboBox<?> languageBox) {
		downloader = new OcrDownloader(owner, languageBox);
	}

	public void showDialog() {
		downloader.start();
	}
}
