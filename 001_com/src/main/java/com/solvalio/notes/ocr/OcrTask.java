package com.solvalio.notes.ocr;

import java.awt.Window;
import java.util.List;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdfStudio.ocr.OcrSettings;

/**
 * OCR of chosen pages of a document, run off the event thread as OcrThread runs it, with the
 * resolution the pages are rendered at for the engine.
 */
public class OcrTask extends OcrThread {
	private static final int DEFAULT_DPI = 300;

	private final List<Integer> pages;
	private final OcrSettings settings = new OcrSettings();
	private OcrSettings.Options options;

	public OcrTask(PdfDocumentReader document, Window owner, List<Integer> pages, String language, OcrSettings.Options options) {
		super(document, owner, options, language);
		this.pages = pages;
		this.options = options;
		settings.setLanguage(language);
		settings.setDpi(DEFAULT_DPI);
	}

	public OcrTask(PdfDocumentReader document, Window owner, List<Integer> pages, String language, int dpi) {
		this(document, owner, pages, language, (OcrSettings.Options) null);
		settings.setDpi(dpi);
	}

	public OcrTask(PdfDocumentReader document, Window owner, List<Integer> pages, String language, OcrSettings ocrSettings) {
		this(document, owner, pages, language, ocrSettings.getOptions());
		settings.setDpi(ocrSettings.getDpi());
	}

	/**
	 * @return the pages to recognise, zero-based
	 */
	public List<Integer> getPages() {
		return pages;
	}

	/**
	 * @return the language and resolution of the run
	 */
	public OcrSettings getSettings() {
		return settings;
	}

	public OcrSettings.Options getOptions() {
		return options;
	}

	public void setOptions(OcrSettings.Options options) {
		this.options = options;
	}

	/**
	 * Sets the options of the run, as setOptions.
	 */
	public void configure(OcrSettings.Options options) {
		setOptions(options);
	}

	/**
	 * Starts the task on its own thread.
	 */
	public void launch() {
		start();
	}
}
