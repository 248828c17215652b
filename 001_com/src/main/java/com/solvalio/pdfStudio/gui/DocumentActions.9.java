package com.solvalio.pdfStudio.gui;

import com.solvalio.core.RegistrationCheck;
import com.solvalio.core.RegistrationResult;
import com.solvalio.core.event.ErrorReporter;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.SignatureUtil;
import com.solvalio.document.language.OcrLanguages;
import com.solvalio.export.rtf.RtfExport;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.ocr.OCRTask;
import com.solvalio.notes.prefs.UserPreferences;
import com.solvalio.notes.undo.UndoSupport;
import com.solvalio.ocr.OcrBridge;
import com.solvalio.optimizer.OptimizerOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.common.NameUtils;
import com.solvalio.pdf.common.PermissionChecker;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.ProgressDialog;
import com.solvalio.pdf.content.rtf.PageContent;
import com.solvalio.pdf.content.rtf.RtfDocument;
import com.solvalio.pdf.content.rtf.RtfWriter;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdfStudio.items.CommandItem;
import com.solvalio.pdfStudio.items.DocumentOutput;
import com.solvalio.pdfStudio.items.EditableItem;
import com.solvalio.pdfStudio.items.GroupItem;
import com.solvalio.pdfStudio.items.HeaderFooterItem;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;
import com.solvalio.pdfStudio.ocr.OcrDialog;
import com.solvalio.pdfStudio.ocr.OcrSettings;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizeWorker;
import com.solvalio.pdfStudio.undo.StampEdit;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.CloudPdfConverter;
import com.solvalio.pdfStudio.util.FileConverter;
import com.solvalio.pdfStudio.util.UsageStats;
import java.awt.Cursor;
import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Set;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Document-level commands for the active tab, such as stamps, optimization, form detection,
 * auto-tagging, form import, OCR and text export. Long-running work runs off the event thread
 * behind a progress dialog.
 */
public class DocumentActions extends com.solvalio.pdfStudioViewer.controller.DocumentTabController implements PageNavigator, ErrorReporter {

	public static final String batchPdfxAction = "BatchPDFX";
	
	public static final String resizePageAction = "ResizePage";
	public static final String scanWiaIcaAction = "ScanWIAICA";

	public static final String batchFlattenFieldsAction = "BatchFlattenFields";
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";
	
	public static final String showActionSequenceAction = "showactionsequence";

	/**
	 * Helper method, apply the given item to the current document
	 */
	public static void applyStamp(final DocumentActions docActionsController, EditableItem item, ProgressDialog progressDialog) {
		final PdfDocumentReader reader = (PdfDocumentReader) docActionsController.getDocument().getPdfDocument();
		if (reader == null) {
			docActionsController.showNoDocumentMessage();
			return;
		}
		
		/*
		 * Not all actions pass in a progress dialog, and document outputs
		 * show their own, so it is only made visible here when one was passed
		 * in and the item is not a document output.
		 */
		if (progressDialog != null && !(item instanceof DocumentOutput))
			progressDialog.setVisible(true);
		
		//Show the wait cursor while the item is applied
		Cursor dImage = docActionsController.getDocument().getRootPane().getContentPane().getCursor();
		// The wait cursor is set on both the ribbon frame and the document pane. Only the document
		// pane's previous cursor is saved; the ribbon frame is reset to the default cursor.
		docActionsController.ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		docActionsController.getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


		try {
			// Runs before anything is applied. A failure here skips the item and goes to the error
			// report.
			RegistrationCheck.verify((RegistrationResult) docActionsController.getDocument());

			// Hashtable rejects null values, so a null file path or author makes put throw. That
			// exception is handled by the catch below.
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("Calendar", new GregorianCalendar());
			params.put("Filename", ColorUtil.toDisplayName(reader.getPDFSource().getName()));
			params.put("Filepath", reader.getPDFSource().getPath());
			params.put("Author", UserPreferences.getAuthor());
			params.put("RenameFields", docActionsController.getDocumentOptions().isRenameFields());
			
			//store usage stats
			if (item instanceof DocumentOutput) {
				if (item instanceof HeaderFooterItem)
					UsageStats.headerFooterCount++;
				else
					UsageStats.stampCount++;
					
			
				// Document outputs are applied through an undoable edit registered with the
				// document's undo support, not through item.apply, so they can be undone.
				StampEdit stampAction = new StampEdit((DocumentOutput) item, reader, params, progressDialog);
				stampAction
						.setPresentationName(MessageFormat.format(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("AddUndoableStamp"), ((DocumentOutput)item).getDisplayName()));
				((UndoSupport) docActionsController.getDocument().getUndoSupport()).addEdit(stampAction);
			} else {
				
				// These counters only record usage. A group with exactly one entry is counted
				// apart from larger groups.
				if (item instanceof GroupItem) {
					if(((GroupItem)item).getEntries().size() == 1)
						UsageStats.singleEntryCount++;
					else
						UsageStats.multipleEntryCount++;
				} else if (item instanceof SplitOptionsPanel) {
					UsageStats.splitCount++;
				} else if (item instanceof CommandItem) {
					if(((CommandItem)item).getCommand() == "InsertFile")
						UsageStats.insertFileCount++;
					else 
						UsageStats.otherCommandCount++;
				}
				
				final String message = item.apply(reader, params, progressDialog, (DocumentFrame) docActionsController.getDocument());
				
				// The cursors are restored before the message is queued, because the message only
				// appears after this method returns. The finally block restores them again.
				if (!(item instanceof DocumentOutput) && !ColorUtil.isEmpty(message)) {
					//Restore the cursors 
					docActionsController.ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					docActionsController.getDocument().getRootPane().getContentPane().setCursor(dImage);
					
					// Deferred to the event thread so the message shows after the progress dialog
					// is disposed in the finally block.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							MessageDialog.showMessage(docActionsController.ribbonFrame, message);					
						}});
				}

			}
		} catch (Exception e) {
			docActionsController.reportError(progressDialog.getOperationName(), e);
			AppLog.logError(e, reader.getPDFSource() != null ? reader.getPDFSource().getName() : "stampDocument");
		} finally {
			//Restore the cursors 
			docActionsController.ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			docActionsController.getDocument().getRootPane().getContentPane().setCursor(dImage);
			
			//Close progress dialog when done
			if (progressDialog != null)
				progressDialog.dispose();
			
		}
	}
	
	

	/**
	 * Optimize the current document, asking for the destination file.
	 */
	public void optimize(OptimizeSettings optimizationSettings) {
		optimizeToFile(optimizationSettings, null);
	}

	/**
	 * Optimize the current document into the given file, asking for one when it is null.
	 */
	private void optimizeToFile(final OptimizeSettings optimizationSettings, File destinationFile) {
		try {
			// The license is checked first, so nothing else is read or shown without it.
			if (!((DocumentFrame) getDocument()).checkFeatureLicense()) {
				return;
			}

			
			OptimizerOptions options = optimizationSettings.getOptimizerOptions();

			final PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();

			DocumentSource pdfSource = reader.getPDFSource();

			// The optimizer worker is given the document source, not the reader. Unsaved edits
			// would therefore be missing from the output, and a stream source is refused as well.
			if (reader.isModified() || pdfSource instanceof StreamSource) {
				MessageDialog.showWarning(getDocument(),
						com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("SaveBeforeOptimizing"));
				return;
			}
			
			PermissionChecker.checkOptimizePermission(reader);

			// A signed document is only optimized when the options allow signatures to be removed.
			// The exception thrown here is reported by the catch below.
			if (SignatureUtil.hasSignatures(reader) && (!options.isSignatureRemovalAllowed())) {
				throw new PDFException(Localizer.AnnotationStrings.getString("OptimizerSignatureException"));
			}
			
			// A null destination means the user is asked, with "_opt" appended to the source name.
			// Cancelling the chooser leaves it null and returns at the next check.
			if (destinationFile == null) {
				
				destinationFile = FileDialogUtils.chooseSaveFile(getAppSettings(),
						NameUtils.appendSuffix(pdfSource.getName(), "_opt"), true,
						FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfExtensions(),
						FileNameUtils.getPdfExtensions()[0], "pdf");
			}

			if (destinationFile == null)
				return;

			// The worker runs asynchronously, so this method returns before the output file is
			// written.
			new OptimizeWorker(pdfSource, destinationFile, optimizationSettings, getAppSettings()).execute();

		} catch (PDFException e) {
			getDocument().showError(Localizer.AnnotationStrings.getString("Optimize"), e);
			e.printStackTrace();

		}
	}

	public void detectFormFields() {
		final ProgressDialog progressDialog = ProgressDialog.create(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("DetectFields"));
		progressDialog.setIndeterminate(true);

		Thread t = new Thread(() -> {
			try {
				PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
				if (reader == null) {
					MessageDialog.showWarning(getDocument(), Localizer.AnnotationStrings.getString("NoDocumentOpen"));
					return;
				}
				
				UsageStats.detectFieldsCount++;
				
				// The current in-memory document, including unsaved edits, is written to a
				// temporary file for the converter. The file is removed when the JVM exits.
				File tempFile = File.createTempFile("DetectFormFields", "pdf");
				tempFile.deleteOnExit();
				reader.saveDocument(new FileOutputStream(tempFile));

				PdfDocumentReader formReader = null;
				if (Platform.useCloudConverter()) {
					CloudPdfConverter converter = new CloudPdfConverter(CloudPdfConverter.ConversionType.FORM_DETECT);
					formReader = converter.convert(tempFile, 
							ProgressDialog.create(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("DetectFields")));
				} else {
					formReader = FileConverter.detectFormFields(tempFile);
				}
				
				// Nothing is saved or asked for when the converter finds no form fields.
				if (formReader.getAcroForm() == null) {
					MessageDialog.showMessage(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("NoFormFieldsDetected"));
					return;
				}
							
				DocumentSource pdfSource = reader.getPDFSource();
				
				if (!((DocumentFrame) getDocument()).checkFeatureLicense()) 
					return;
				
				PermissionChecker.checkModifyPermission(reader);

				final File outputFile = FileDialogUtils.chooseSaveFile(getAppSettings(),
						NameUtils.appendSuffix(pdfSource.getName(), "_forms"), true,
						FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfExtensions(),
						FileNameUtils.getPdfExtensions()[0], "pdf");
				
				if (outputFile == null)
					return;
				
				formReader.saveDocument(new FileOutputStream(outputFile));
				
				// Reopening happens on the event thread. The modified flag is cleared first so the
				// replaced document is not treated as having unsaved changes.
				SwingUtilities.invokeLater(() -> {
					try {
						ribbonFrame.getActiveDocument().setModified(false);
						ribbonFrame.getActiveDocument().openDocument(outputFile.getAbsolutePath());
					} catch (PDFException | IOException e) {
						Logger.logException(e);
					}
				});

			} catch (PDFException | IOException e) {
				Logger.logException(e);
				getDocument().showError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("DetectFields"), e);
    		} finally {
				progressDialog.dispose();
			}
		});

		// The thread is started before the dialog is shown, since showing it may block until the
		// worker's finally block disposes it.
		t.start();
		progressDialog.setVisible(true);
	}
	
	public void autoTag () {
		final ProgressDialog progressDialog = ProgressDialog.create(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("AutoTag"));
		progressDialog.setIndeterminate(true);

		Thread t = new Thread(() -> {
			try {
				PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
				if (reader == null) {
					MessageDialog.showWarning(getDocument(), Localizer.AnnotationStrings.getString("NoDocumentOpen"));
					return;
				}

				DocumentSource pdfSource = reader.getPDFSource();
				
				if (!((DocumentFrame) getDocument()).checkFeatureLicense()) 
					return;
				
				PermissionChecker.checkModifyPermission(reader);

				// Unlike field detection, the output file is chosen before any work is done, so
				// cancelling costs nothing.
				final File outputFile = FileDialogUtils.chooseSaveFile(getAppSettings(),
						NameUtils.appendSuffix(pdfSource.getName(), "_autotag"), true,
						FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfExtensions(),
						FileNameUtils.getPdfExtensions()[0], "pdf");
				
				if (outputFile == null)
					return;
				
				File tempFile = File.createTempFile("AutoTag", ".pdf");
				tempFile.deleteOnExit();
				reader.saveDocument(new FileOutputStream(tempFile));
				
				UsageStats.autoTagCount++;
				FileConverter.autoTag(tempFile).saveDocument(new FileOutputStream(outputFile));
				
				SwingUtilities.invokeLater(() -> {
					try {
						ribbonFrame.getActiveDocument().setModified(false);
						ribbonFrame.getActiveDocument().openDocument(outputFile.getAbsolutePath());
					} catch (PDFException | IOException e) {
						Logger.logException(e);
					}
				});

			} catch (PDFException | IOException e) {
				Logger.logException(e);
				getDocument().showError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("AutoTag"), e);
    		} finally {
				progressDialog.dispose();
			}
		});

		t.start();
		progressDialog.setVisible(true);
	}

	@Override
	public void reportError(String context, Throwable e) {
		// All errors reported through this controller are shown relative to the ribbon frame.
		application.showOpenError(ribbonFrame, context, e);
	}


	private void importFormData(String command) {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
		if (reader == null) {
			showNoDocumentMessage();
			return;
		}
		if (reader.getAcroForm() == null){
			MessageDialog.showWarning(ribbonFrame,
					com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Thereisnoforminpdf"));
			return;
		}
		String filename = null;
		// Only the three import commands choose a file. Any other command leaves filename null and
		// does nothing.
		if (command == "ImportFormFDF")
			filename = FileDialogUtils.chooseFileName(ribbonFrame, null, false,
					FileDialogUtils.OPEN_MODE, new String[] { "fdf" }, "fdf");
		else if (command == "ImportFormXFDF")
			filename = FileDialogUtils.chooseFileName(ribbonFrame, null, false,
					FileDialogUtils.OPEN_MODE, new String[] { "xfdf" }, "xfdf");
		else if (command == "ImportFormXDP")
			filename = FileDialogUtils.chooseFileName(ribbonFrame, null, false,
					FileDialogUtils.OPEN_MODE, new String[] { "xdp" }, "xdp");

		if (filename != null) {
			try {
				// Counted before the import runs, so failed imports are counted too.
				UsageStats.importFormCount++;
				if (command == "ImportFormFDF")
					reader.getAcroForm().importFDF(filename);
				else if (command == "ImportFormXFDF")
					reader.getAcroForm().importXFDF(filename);
				else if (command == "ImportFormXDP")
					reader.getAcroForm().importXDP(filename);

			} catch (PDFException e1) {
				AppLog.logError(e1,
						reader.getPDFSource() != null ? reader.getPDFSource().getName() : "cmdImportForm");
				
				// PDF errors go through the general error report, while read failures get a
				// separate file-reading message.
				reportError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ImportForm"), e1);

			} catch (IOException e1) {
				AppLog.logError(e1,
						reader.getPDFSource() != null ? reader.getPDFSource().getName() : "cmdImportForm");
				MessageDialog.showErrorWithException(ribbonFrame,
						com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ImportForm"),
						com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Errorreadingfile"), e1);
			}
		}

	}
	
	private void runOcr() throws PDFPermissionException {
		// Returns before touching the document when native code is unsupported.
		if (getDocumentOptions().isNativeUnsupported()) {
			MessageDialog.showWarning(ribbonFrame,
					com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("NativeUnixWarning"));
			return;
		}
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();

		if (reader == null) {
			showNoDocumentMessage();
			return;
		}

		// Both checks throw to the caller before the dialog is shown.
		PermissionChecker.checkModifyPermission(reader);
		PermissionChecker.checkExtractPermission(reader);

		OcrSettings settings = new OcrSettings();

		settings.setLanguage(getDocumentOptions().getOcrLanguage());
		settings.setPageRange(getDocumentOptions().getOcrPageRange());
		settings.setDpi(getDocumentOptions().getOcrDpi());
		settings.getProcessingOptions().setAutoRotate(getDocumentOptions().isRotateAfterOcr());

		OcrDialog ocrDialog = new OcrDialog(ribbonFrame, getDocumentOptions(), true,
				settings, reader, getDocument().getCurrentPage());

		// Anything but OK cancels the whole OCR run.
		if (ocrDialog.getResult() != JOptionPane.OK_OPTION)
			return;

		// Make sure OCR is installed.
		if (!OcrBridge.isInitialized()) {
			try {
				// Initialization happens once per process. A failure is reported and the run is
				// abandoned.
				OcrBridge.initialize(null, OcrBridge.getDefaultConfig());
			} catch (Throwable t) {
				t.printStackTrace();
				reportError("Unable to initialize OCRBridge", t);
				return;
			}
		}

		// The dialog's language is merged with the second language from the settings store.
		String language = OcrLanguages
				.combine(settings.getLanguage(), getSettingsStore().settings().getOcrSecondLanguage());

		Set<Integer> selectedPages = ocrDialog.getSelectedPages();
		
		// Page numbers are passed in the set's iteration order.
		OCRTask task = new OCRTask(reader, ribbonFrame,
				Arrays.asList(selectedPages.toArray(new Integer[selectedPages.size()])), 
				language, 
				settings.getDpi());

		task.setOptions(settings.getProcessingOptions());
		task.start();
	}
	
	public void exportText() throws PDFPermissionException {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
		
		if (reader == null) {
			showNoDocumentMessage();
			return;
		}
		PermissionChecker.checkExtractPermission(reader);

        // Used when the reader has no backing file.
        String name = "out_text"; 
        
    	if (reader.getFile() != null)
    		name = FileDialogUtils.getBaseName(reader.getFile(), true);
        
		// A cancelled chooser passes null, and the export thread then does nothing.
		this.writeTextFile(FileDialogUtils.chooseFileName(ribbonFrame, name + ".txt",
				true, FileDialogUtils.SAVE_MODE, new String[] { "txt" }, "txt"),
				reader);
	}
	
	private void writeTextFile(final String filename,
			final PdfDocumentReader reader) throws PDFPermissionException {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (filename != null) {
					
					UsageStats.extractTextCount++;
					
					final ProgressDialog progress = ProgressDialog
							.createWithProgress(ribbonFrame,
									com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractText"),
									true);
					progress.setVisible(true);
					BufferedWriter writer = null;
					try {
						FileOutputStream outputFile = new FileOutputStream(
								filename);
						// UTF-16LE byte order mark
						outputFile.write((byte) 255);
						outputFile.write((byte) 254);

						// Java's UTF-16LE encoder writes no byte order mark of its own, so the two
						// bytes written just above are the only mark in the file. They must go to
						// the raw stream before this writer wraps it.
						writer = new BufferedWriter(new OutputStreamWriter(
								outputFile, "UTF-16LE"));
						for (int i = 0; i < reader.getPageCount()
								&& progress.isNotCanceled(); i++) {
							// Integer percentage of pages done. For 3 pages this gives 33, 66,
							// then 100, so the last page always reports 100.
							progress.updateProgress(
									(i + 1) * 100 / reader.getPageCount(),
									Localizer.AnnotationStrings
											.getString("Page")
											+ " "
											+ (i + 1)
											+ " "
											+ Localizer.AnnotationStrings.getString("of")
											+ " "
											+ reader.getPageCount());
							String s = reader.getText(i);
							// An empty page writes nothing, not even a line break. Otherwise blank
							// pages would leave blank lines. Line breaks separate pages and are
							// never added after the last page.
							if (s.length() > 0) {
								writer.write(s);
								if (i != reader.getPageCount() - 1) {
									writer.newLine();
								}
							}
						}
					} catch (Throwable e) {
						Logger.logException(e);
						SwingUtilities
								.invokeLater(new Runnable() {
									@Override
									public void run() {
										reportError(
												com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractText"),
												e);
									}
								});
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException ex) {
								// A failed close is ignored.
							}
						}
						progress.dispose();
					}
				}
			}
		};
		thread.start();
	}
	
	private void exportRichText() throws PDFPermissionException {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
		
		if (reader == null) {
			showNoDocumentMessage();
			return;
		}
		
		PermissionChecker.checkExtractPermission(reader);
		
        String name = "out_text"; 
        
    	if (reader.getFile() != null)
    		name = FileDialogUtils.getBaseName(reader.getFile(), true);
        
		this.writeRichTextFile(FileDialogUtils.chooseFileName(ribbonFrame, name + ".rtf",
				true, FileDialogUtils.SAVE_MODE, new String[] { "rtf" }, "rtf"),
				reader);
	}
	
	private void writeRichTextFile(final String filename, final PdfDocumentReader reader) throws PDFPermissionException {
		Thread thread = new Thread(){
			
			@Override
			public void run(){
				if (filename != null){

					UsageStats.extractRichTextCount++;

					final ProgressDialog progress = ProgressDialog.createWithProgress(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractRichText"),
							true);
					progress.setVisible(true);

					// Compose the RTF file

					// open RTF file
					RtfDocument rtf = new RtfDocument(RtfExport.createContext(reader));
					RtfWriter.PageProcessor proc = new RtfWriter.PageProcessor(rtf);
					
					boolean bShown = false;

					try {
						BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(filename)));
						try {
							for(int i = 0; i < reader.getPageCount() && progress.isNotCanceled(); i++) {
								progress.updateProgress((i + 1) * 100 / reader.getPageCount(), Localizer.AnnotationStrings.getString("Page") + " " + (i + 1) + " " + Localizer.AnnotationStrings.getString("of") + " " + reader.getPageCount());

								try {
									PageContent page = reader.getPageObject(i).getPageContent();

									// RTF sizes are in twips, 20 per point
									int paperW = (int)(reader.getPageObject(i).getDisplayWidth() * 20);
									int paperH = (int)(reader.getPageObject(i).getDisplayHeight() * 20);

									rtf.text.append("\n\\paperw" + paperW + " \\paperh" + paperH);

									if (page.getTextBounds() != null) {
										// The left margin is measured from the page's left edge.
										// The right and top margins are the gaps between the text
										// bounds and the right and upper page edges, and the
										// bottom margin is always 0. For example, a 612 x 792
										// point page with text spanning x 72..540 and max y 720
										// gives paperw 12240, margl 1440, margr 1440 and margt
										// 1440.
										int margl = (int)(page.getTextBounds().getMinX() * 20);
										int margr = paperW - (int)(page.getTextBounds().getMaxX() * 20);
										int margt = paperH - (int)(page.getTextBounds().getMaxY() * 20);
										int margb = 0;

										rtf.text.append("\n\\margl" + margl + " \\margr" + margr + " \\margt" + margt + " \\margb" + margb);
									}

									if (page.getElements().size() > 0)
										page.render(proc, null, null);
									
									// Section breaks go only between pages, so the last page never
									// ends with one.
									if(i != reader.getPageCount() - 1)
										rtf.text.append("\\sect");

									// Set only when a page gets through without throwing. An error
									// on one page is swallowed so the remaining pages still
									// export. If no page succeeds, the finally block deletes the
									// file instead of opening it.
									bShown = true;
								} catch (Throwable ce){
									if (Logger.isDebugEnabled()){
										ce.printStackTrace();
									}
								}
							}

							// The whole RTF is built in memory and written once after the loop. A
							// cancel stops the loop but still writes the pages already processed.
							writer.write(rtf.toString());
						} finally {
							if(writer != null)
								writer.close();
						}
					} catch (Throwable e) {
						Logger.logException(e);
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run(){
								reportError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractText"), e);
							}
						});
					}
					finally {
						// This decision depends only on page processing, not on whether the final
						// write succeeded. Failures to open or delete the file are ignored.
						try {
							if (bShown)
								Desktop.getDesktop().open(new File(filename));
							else
								new File(filename).delete();
						} catch (IOException ie) {
						} catch (SecurityException se2) {
						}
						progress.dispose();
					}
				}
			}
		};
		thread.start();
	}
}
