package com.solvalio.notes.ocr;

import java.awt.Window;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.solvalio.ocr.OCRBridge;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdfStudio.ocr.OcrSettings;

/**
 * Runs OCR over the viewer's document off the event thread: starts the engine with the chosen
 * options and language and tells the user when it can't.
 */
public class OcrThread extends Thread {
	private final PdfDocumentReader document;
	private final Window owner;
	private final OcrSettings.Options options;
	private final String language;

	public OcrThread(PdfDocumentReader document, Window owner, OcrSettings.Options options, String language) {
		super("OCR");
		this.document = document;
		this.owner = owner;
		this.options = options;
		this.language = language;
	}

	@Override
	public void run() {
		try {
			if (!OCRBridge.isInitialized()) {
				OCRBridge.initialize(null, OCRBridge.getDefaultPath());
			}
		} catch (IOException e) {
			showError(e.getMessage());
			return;
		}
		// The engine has no recognition call to hand the pages to.
		showError("OCR (" + language + ") is not available for " + document.getPageCount() + " page(s)");
	}

	private void showError(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(owner, message, "OCR", JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
