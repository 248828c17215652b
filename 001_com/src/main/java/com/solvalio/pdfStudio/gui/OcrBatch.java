package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;
import com.solvalio.logging.Logger;
import com.solvalio.ocr.OCRException;
import com.solvalio.ocr.OcrSettings;
import com.solvalio.ocr.TessDataInstaller;
import com.solvalio.ocr.TessJNI;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.DocumentCacheUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.download.LanguageDownloadDialog;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Batch OCR. Adds recognized text to pages that have none, or to every page when discard text is
 * checked.
 */
public class OcrBatch extends BatchExportDialog{

	/**
	 * the ocr engine
	 */
	private TessJNI ocrEngine = new TessJNI();

	/**
	 * the currently selected language
	 */
	private String language;
	
	/**
	 * actionPerformed compares with ==, so the download button's command must be set from this
	 * same constant.
	 */
	public final static String DOWNLOAD_COMMAND = "Download";

	private OCRBatchPanel getPanel() {
		return (OCRBatchPanel) getExportPanel();
	}
	
	/**
	 * Create a new panel for the batch panel
	 */
	@Override
	public ExportDialog createPanel(DocumentActions documentActions) {
		return new OCRBatchPanel(documentActions);
	}

	/**
	 * Initialize the controls
	 */
	@Override
	protected void initControls(Window parentFrame) {

		// The dialog itself listens, and download clicks are routed through actionPerformed.
		getPanel().getDownloadButton().addActionListener(this);
		getPanel().getDownloadButton().setActionCommand(DOWNLOAD_COMMAND);

		initLanguages();

		// set the status button message
		String errorCode = BatchSettings.getOcrErrorCode();
		// Both labels are shown only when a stored OCR error code exists.
		getPanel().getStatusLabel().setVisible(errorCode != null);
		getPanel().getSecondaryLabel().setVisible(errorCode != null);
		if (errorCode != null)
			getPanel().getStatusLabel().setText(BatchSettings.getOcrLanguageName(errorCode));

		getPanel().getRotateCheck().setSelected(BatchSettings.isOcrAutoRotate());

		super.initControls(parentFrame);
	}

	
	/**
	 * Convert the files.  Initialize the OCR engine too.
	 */
	@Override
	protected void runBatch(ProgressDialog progressBar, Vector<File> files, File outputDirectory, boolean ocrable){
		// new engine for each run
		ocrEngine = new TessJNI();

		// get the selected language code
		language = ((OcrLanguage) getPanel().getLanguageCombo().getSelectedItem()).getCode();

		// A fresh engine and the selected language are fixed once per run, before any file is
		// converted.
		super.runBatch(progressBar, files, outputDirectory, ocrable);
	}
	
	
	@Override
	protected void processFile(File file, PdfDocumentReader reader, Hashtable<String, Object> fileOptions) throws PDFException, IOException {
		// Clear fonts and resource maps.
		DocumentCacheUtil.clearFonts(reader);
		// Font and resource caches are cleared before OCR starts.
		DocumentCacheUtil.clearResourceMaps(reader);
		
		try {
			// install the OCR data files if they are missing
			if (!TessDataInstaller.isInstalled())
				TessDataInstaller.install(null, TessDataInstaller.getDefaultLocation());

			// Options are read from the checkboxes once per file and shared by all its pages.
			OcrSettings ocrOptions = getOcrOptions();
			

			// loop through each page of the document and perform OCR
			for (int i = 0; i < reader.getPageCount(); i++) {
				OcrDocument pdfPage = reader.getPage(i);

				// check if we need to do OCR
				if (ocrOptions.isDiscardText() || !pdfPage.hasText()) {
					Logger.debug("perform OCR " + reader.getDataSource().getName() + " page index=" + i); //$NON-NLS-1$ //$NON-NLS-2$

					// Resolved for each page against the stored error code, so the code used can
					// differ from the selected one.
					String cLanguage = OcrLanguages.resolve(language, BatchSettings.getOcrErrorCode());

					// perform the OCR and add the text to the page
					OcrUtils.addOcrText(pdfPage, ocrEngine.performOCR(cLanguage, pdfPage, BatchSettings.getOcrResolution(), ocrOptions), false, ocrOptions.getTextMode());
				}
			}

		} catch (OCRException oe) {
			// Wrapped so it fits the PDFException and IOException throws clause.
			throw new PDFException("Error performing OCR", oe);
		}
	}

	/**
	 * Additional validation of the input
	 */
	@Override
	protected boolean validateInput(){
		if (super.validateInput()) {
			// A run with no language selected is refused with a warning.
			if (getPanel().getLanguageCombo().getSelectedItem() == null) {
				MessageDialog.showWarning(getExportPanel(), Localizer.AnnotationStrings.getString("EmptyRequiredFields")); //$NON-NLS-1$
				return false;
			}

			return true;
		}
		
		return false;
	}

	/**
	 * save off the OCR settings
	 */
	@Override
	protected void afterRun() {
		// Only the auto-rotate choice is persisted after a run.
		BatchSettings.setOcrAutoRotate(getPanel().getRotateCheck().isSelected());
	}

	@Override
	public void actionPerformed(ActionEvent e){
		// Compared by reference; see DOWNLOAD_COMMAND.
		if (e.getActionCommand() == DOWNLOAD_COMMAND) {
			new LanguageDownloadDialog(getPanel(), getPanel().getLanguageCombo()).showDialog();
		} else
			super.actionPerformed(e);
	}
		
	/**
	 * initialize the language dropdown
	 */
	private void initLanguages() {
		OcrLanguages.fillInstalled(getPanel().getLanguageCombo());

		// setSelectedItem matches by equals. The saved code is passed as both arguments, so
		// selection depends on OcrLanguage equality with the filled entries.
		getPanel().getLanguageCombo().setSelectedItem(new OcrLanguage(BatchSettings.getOcrLanguage(), BatchSettings.getOcrLanguage()));
	}

	/**
	 * Save off the output directory
	 * 
	 * @param outputDirectory
	 */
	@Override
	protected void saveOutputDir(String outputDirectory) {
		BatchSettings.setOcrOutputDir(outputDirectory);
	}

	/**
	 * Load the last output directory
	 */
	@Override
	protected String loadOutputDir() {
		return BatchSettings.getOcrOutputDir();
	}

	/** 
	 * Return the ocr options based on dialog settings.
	 */
	public OcrSettings getOcrOptions() {
		// Options other than deskew, discard text and auto rotate stay at OcrSettings defaults.
		OcrSettings ocrOptions = new OcrSettings();
		ocrOptions.setDeskew(((OCRBatchPanel) getExportPanel()).getDeskewCheck().isSelected());
		ocrOptions.setDiscardText(((OCRBatchPanel) getExportPanel()).getDiscardTextCheck().isSelected());
		ocrOptions.setAutoRotate(((OCRBatchPanel) getExportPanel()).getRotateCheck().isSelected());
		return ocrOptions;
	}

	/**
	 * Increment the usage count
	 */
	@Override
	protected void incrementCounter(){
		UsageStats.ocrCount ++;
	}
}
