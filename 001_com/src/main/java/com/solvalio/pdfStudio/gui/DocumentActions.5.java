package com.solvalio.pdfStudio.gui;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.TextDiffOptions;
import com.pdftron.sdf.SDFDoc;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.text.TextFormat;
import com.solvalio.model.helper.DocumentHelper;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.i18n.Messages;
import com.solvalio.notes.ocr.OcrTask;
import com.solvalio.ocr.OcrBridge;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.docx.DocxExporter;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.DocumentValidator;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.source.FileCacheDocumentStream;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdfStudio.ocr.OcrJob;
import com.solvalio.pdfStudio.ocr.OcrOptions;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DemoWatermarker;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.redaction.RedactionApplier;
import com.solvalio.redaction.RegistrationResult;
import com.solvalio.redaction.events.ViewEventListener;
import com.solvalio.support.Debug;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class DocumentActions extends DocumentTabController implements PageNavigator, ViewEventListener {

	public static final String secureBatchCommand = "SecureBatch"; //$NON-NLS-1$
	public static final String batchPdfxAction = "BatchPDFX"; //$NON-NLS-1$
	public static final String batchFlattenFieldsAction = "BatchFlattenFields"; //$NON-NLS-1$
	public static final String resizePageAction = "ResizePage"; //$NON-NLS-1$
	public static final String scanWiaIcaAction = "ScanWIAICA"; //$NON-NLS-1$
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";
	public static final String showActionSequenceAction = "showactionsequence";

	private PdfDocumentReader pendingDocument = null;

	public void applyRedactions(boolean bAllPages) {
		com.solvalio.pdf.dialogs.ProgressDialog pb = null;
		// A progress dialog is shown only for all pages. Otherwise null is passed to apply.
		if (bAllPages) {
			pb = com.solvalio.pdf.dialogs.ProgressDialog.create(ribbonFrame, Messages.bundle.get("ApplyAllRedactions"), true); //$NON-NLS-1$
		}

		try {
			RedactionApplier.apply((RegistrationResult) getDocument(), pb);
		} catch (PDFException e) {
			// Errors are logged under the source path, or under "ApplyRedactions" when the
			// document has no source.
			AppLog.report(e, getDocument().getDocumentReader().getPDFSource() != null ? getDocument().getDocumentReader().getPDFSource().getPath()
					: "ApplyRedactions");
			reportError(Messages.bundle.get("ApplyAllRedactions"), e); //$NON-NLS-1$
		} finally {
			if (pb != null) {
				pb.dispose();
			}
		}
	}

	/**
	 * Compares the current document side by side with a second one, taken from another
	 * open tab or chosen from disk.
	 */
	private void compareDocuments() {
		// Untick the menu item so its state matches the fact that no comparison started.
		if (!canCompare()) {
			getAppSettings().getCompareSideBySideItem().setSelected(false);
			return;
		}

		DocumentFrame docFrame = (DocumentFrame) getDocument();

		// A second invocation while a comparison is running cancels it instead of starting
		// another.
		if (docFrame.isCompareInProgress()) {
			docFrame.cancelCompare();
			return;
		}

		PdfDocumentReader oPdfDoc = null;

		// A compare source saved by an earlier comparison is reused before looking at tabs or
		// asking for a file.
		if (docFrame.hasCompareSource()) {
			oPdfDoc = docFrame.getCompareSource();
		}

		if (oPdfDoc == null) {
			// Takes the first selected tab that is not the current one and stops there. If no
			// other tab is selected, oPdfDoc stays null and the user is asked for a file.
			for (Integer tabIndex : selectedTabs) {
				if (tabIndex.intValue() == getAppSettings().getTabPane().getSelectedIndex()) {
					continue;
				}

				oPdfDoc = (PdfDocumentReader) ((NotesViewer) getAppSettings().getTabPane().getComponentAt(tabIndex.intValue()))
						.getDocumentReader();
				int previousSelectedIndex = getAppSettings().getTabPane().getSelectedIndex();
				getAppSettings().getTabPane().setSelectedIndex(tabIndex);
				// The other tab is selected and closed here. Its reader is kept in pendingDocument
				// and used as the right-hand side of the comparison.
				closeActiveTab(false);

				pendingDocument = oPdfDoc;
				getAppSettings().getTabPane()
						.setSelectedIndex(previousSelectedIndex - (tabIndex.intValue() < previousSelectedIndex ? 1 : 0));

				break;
			}
			clearTabSelection(null);
			if (oPdfDoc == null) {
				FileFilter[] filters = DocumentImporter.getAllFilters();
				File choosenFile = FileDialogUtils.chooseOpenFile(ribbonFrame, null, false,
						FileDialogUtils.OPEN_MODE, filters, filters[0], null);

				// Reached when the chooser is cancelled or the file is rejected. The menu item is
				// unticked to match.
				if (!isValidCompareFile(choosenFile)) {
					getAppSettings().getCompareSideBySideItem().setSelected(false);
					return;
				}

				// The extension is lowercased so "PDF" also matches. A null extension fails the
				// equals check and goes to the importer.
				String extension = FileNameUtils.getExtension(choosenFile);
				if (extension != null) {
					extension = extension.toLowerCase();
				}

				try {
					if ("pdf".equals(extension)) { //$NON-NLS-1$
						oPdfDoc = StudioApp.openDocument(new FilePDFSource(choosenFile), getDocument());
						// Only files opened as PDF are remembered as the compare source.
						saveCompareSource(choosenFile, oPdfDoc);
					} else {
						oPdfDoc = DocumentImporter.open(choosenFile, application);
					}
				} catch (Exception e) {
					Debug.logError(e);
					reportError(LabelBundle.lookup.get("CompareSideBySide"), e); //$NON-NLS-1$
					return;
				}
			}
		}

		try {
			UsageStats.compareCount++;
			PdfDocumentReader docLeft = (PdfDocumentReader) getDocument().getDocumentReader();

			String originalDoc = docLeft.getPDFSource().getPath();
			String originalDoc2 = oPdfDoc.getPDFSource().getPath();

			// Both temp files are removed only when the JVM exits, not when the comparison ends.
			File renderedSourceFile = File.createTempFile(ColorUtil.toTempPrefix(originalDoc), ".pdf"); //$NON-NLS-1$
			File renderedTargetFile = File.createTempFile(ColorUtil.toTempPrefix(originalDoc2), ".pdf"); //$NON-NLS-1$

			renderedSourceFile.deleteOnExit();
			renderedTargetFile.deleteOnExit();

			// PDFDoc opens both inputs by path, so the readers are pointed at the temp files
			// first.
			docLeft.setPath(renderedSourceFile.getAbsolutePath());
			oPdfDoc.setPath(renderedTargetFile.getAbsolutePath());

			PDFDoc docFileLeft = new PDFDoc(renderedSourceFile.getAbsolutePath());
			PDFDoc docFileRight = new PDFDoc(renderedTargetFile.getAbsolutePath());

			TextDiffOptions pdfnetOptions = new TextDiffOptions();

			PDFDoc outputDoc = new PDFDoc();
			outputDoc.getViewPrefs().setLayoutMode(3);

			// The text diff of the two temp files is written into a new document, then saved
			// incrementally over the left temp file. That file is then reopened at 196 as the
			// comparison result, so the save must come before the read.
			outputDoc.appendTextDiff(docFileLeft, docFileRight, pdfnetOptions);
			outputDoc.save(renderedSourceFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);
			docFileLeft.close();
			docFileRight.close();
			outputDoc.close();

			FileInputStream fis = new FileInputStream(renderedSourceFile);
			PdfDocumentReader readerDoc = new PdfDocumentReader(
					new FileCacheDocumentStream(fis, "compare-document.pdf"), null); //$NON-NLS-1$
			DocumentHelper.forDocument(readerDoc).setFlag(true);
			fis.close();

			getSettingsStore().replaceDocument(getDocument(), readerDoc);
			// The page view is marked ready on the event thread, after the document has been
			// replaced.
			SwingUtilities.invokeLater(() -> {
				getDocument().getPageView().setReady(true);
			});
		} catch (IOException | PDFNetException | PDFException e) {
			Debug.logError(e);
		}
	}

	/** 
	 * Update state in the app's ribbon button model in reponse to the change
	 * in one of the ContentEdit toggle buttons
	 * @param e	Main ActionEvent
	 */
	private void onContentEditToggled(ActionEvent e) {
		// The ribbon's button models are used when a ribbon exists; otherwise the menu bar items
		// are used. The rule is the same in both cases: at least one of the five options stays
		// selected, and "ContentEdit16" excludes the four individual items.
		if (ribbonFrame.getRibbon() != null) {
			String actionCommand = e.getActionCommand();
			if (!((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get(actionCommand)).isSelected()) {
				// keep at least one option selected: re-select the one just unselected
				if (!((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit16")).isSelected() && //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit2")).isSelected() &&  //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit4")).isSelected() &&  //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit8")).isSelected() &&  //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit1")).isSelected()){ //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get(actionCommand)).setSelected(true);
				}
			} else {
				// text and images was selected, so unselect the individual items
				if (actionCommand == "ContentEdit16") { //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit2")).setSelected(false); //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit4")).setSelected(false); //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit8")).setSelected(false); //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit1")).setSelected(false); //$NON-NLS-1$
					// an individual item was selected from the tray, so unselect text and images
				} else if (actionCommand == "ContentEdit2" || actionCommand == "ContentEdit4" ||  //$NON-NLS-1$ //$NON-NLS-2$
						actionCommand == "ContentEdit8" || actionCommand == "ContentEdit1"){ //$NON-NLS-1$ //$NON-NLS-2$
					((ButtonModel) ribbonFrame.getRibbon().getButtonModels().get("ContentEdit16")).setSelected(false); //$NON-NLS-1$
				}
			}
		} else if (((Component)e.getSource()).getParent() == ((StudioMenuBar)ribbonFrame).getEditContentMenu().
				getPopupMenu()) {
			// check if the item was unselected, we don't want this
			if (!((JCheckBoxMenuItem) e.getSource()).isSelected()) {
				// verify that there's at least one item selected in "Edit Content" sub-tray
				if (!((StudioMenuBar)ribbonFrame).getEditContentTextAndImagesItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentTextItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentImagesItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentPathItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentShadesItem().isSelected() ) {
					// re-select the item so that one stays selected
					((JMenuItem) e.getSource()).setSelected(true);
				}
			// a new item was selected
			} else {
				// text and images was selected, so unselect the individual items
				if (e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentTextAndImagesItem()) {
					((StudioMenuBar)ribbonFrame).getEditContentTextItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditContentImagesItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditContentPathItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditContentShadesItem().setSelected(false);
				// an individual item was selected from the tray, so unselect text and images
				} else if (e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentTextItem() ||
					 e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentImagesItem() ||
					 e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentPathItem() ||
					 e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentShadesItem() ) {
					((StudioMenuBar)ribbonFrame).getEditContentTextAndImagesItem().setSelected(false);
				}
			}
		} else if (((Component)e.getSource()).getParent() == ((StudioMenuBar)ribbonFrame).getEditContentButton().
				getPopupMenu()) { // items of the edit content button's popup

			// Same rule for the edit content button's popup: deselecting the last checked item
			// re-checks it.
			if (!((JCheckBoxMenuItem)e.getSource()).isSelected()) {
				if (!((StudioMenuBar)ribbonFrame).getEditTextAndImagesToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getTextToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getImagesToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditPathToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditShadesToolItem().isSelected() ) {
					((JCheckBoxMenuItem)e.getSource()).setSelected(true);
				}
			} else {
				// Choosing text and images clears the four individual tools. Choosing any
				// individual tool clears text and images.
				if (e.getSource() == ((StudioMenuBar)ribbonFrame).getEditTextAndImagesToolItem()) {
					((StudioMenuBar)ribbonFrame).getTextToolItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getImagesToolItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditPathToolItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditShadesToolItem().setSelected(false);
				} else if (e.getSource() == ((StudioMenuBar)ribbonFrame).getTextToolItem() ||
					 	e.getSource() == ((StudioMenuBar)ribbonFrame).getImagesToolItem() ||
					 	e.getSource() == ((StudioMenuBar)ribbonFrame).getEditPathToolItem() ||
					 	e.getSource() == ((StudioMenuBar)ribbonFrame).getEditShadesToolItem() ) {
					((StudioMenuBar)ribbonFrame).getEditTextAndImagesToolItem().setSelected(false);
				}
			}
		}
	}

	/**
	 * Maps a single permission flag bit to its index; other values map to 0.
	 * @param acrobatStyle permission flag
	 * @return index for the flag
	 */
	public static int toPermissionIndex(int acrobatStyle) {
		// Each single flag bit maps to its own index: 4→1, 8→2, 16→3, 1→4, 2→5. Any other value,
		// including a combination such as 3, returns 0.
		int result = 0;
		switch (acrobatStyle) {
		case 1:
			result = 4;
			break;
		case 2:
			result = 5;
			break;
		case 4:
			result = 1;
			break;
		case 8:
			result = 2;
			break;
		case 16:
			result = 3;
			break;
		}
		return result;
	}

	enum ConvertTarget {
		/**
		 * Labels are looked up once, when the enum class is initialised.
		 */
		WORD(LabelBundle.lookup.get("ConvertToDocX")), //$NON-NLS-1$
		EXCEL(LabelBundle.lookup.get("ConvertToExcel")), //$NON-NLS-1$
		POWERPOINT(LabelBundle.lookup.get("ConvertToPowerPoint")); //$NON-NLS-1$

		private String label;

		private ConvertTarget(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Asks for a .docx target file and exports the current document to Word.
	 * 
	 * @throws PDFPermissionException
	 */
	private void convertToDocX() throws PDFPermissionException {
		PdfDocumentReader pdf = (PdfDocumentReader) getDocument().getDocumentReader();

		// Without a reader, handleNoDocument runs and no file dialog is shown.
		if (pdf == null) {
			handleNoDocument();
			return;
		}
		DocumentValidator.validate(pdf);

		// "out_text" is the default name used when the document has no source file.
		String destFileName = "out_text"; //$NON-NLS-1$
		if (pdf.getSourceFile() != null) {
			destFileName = FileDialogUtils.getDefaultName(pdf.getSourceFile(), true);
		}

		String selectedFile = FileDialogUtils.chooseSaveFile(ribbonFrame, destFileName + ".docx", true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { "docx" }, "docx"); //$NON-NLS-1$ //$NON-NLS-2$
		startConversionTo(selectedFile, pdf, ConvertTarget.WORD);
	}

	private void convertToXlsx() throws PDFPermissionException {
		PdfDocumentReader pdf = (PdfDocumentReader) getDocument().getDocumentReader();

		if (pdf == null) {
			handleNoDocument();
			return;
		}
		DocumentValidator.validate(pdf);

		String destFileName = "out_text"; //$NON-NLS-1$
		if (pdf.getSourceFile() != null) {
			destFileName = FileDialogUtils.getDefaultName(pdf.getSourceFile(), true);
		}

		String selectedFile = FileDialogUtils.chooseSaveFile(ribbonFrame, destFileName + ".xlsx", true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { "xlsx" }, "xlsx"); //$NON-NLS-1$ //$NON-NLS-2$
		startConversionTo(selectedFile, pdf, ConvertTarget.EXCEL);
	}

	private void convertToPptx() throws PDFPermissionException {
		PdfDocumentReader pdf = (PdfDocumentReader) getDocument().getDocumentReader();

		if (pdf == null) {
			handleNoDocument();
			return;
		}
		DocumentValidator.validate(pdf);

		String destFileName = "out_text"; //$NON-NLS-1$
		if (pdf.getSourceFile() != null) {
			destFileName = FileDialogUtils.getDefaultName(pdf.getSourceFile(), true);
		}

		String selectedFile = FileDialogUtils.chooseSaveFile(ribbonFrame, destFileName + ".pptx", true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { "pptx" }, "pptx"); //$NON-NLS-1$ //$NON-NLS-2$
		startConversionTo(selectedFile, pdf, ConvertTarget.POWERPOINT);
	}

	public void insertPage() {
		if (getDocumentOptions().isUnix()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.get("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		NotesViewer oldDoc = getDocument();
		getSettingsStore().showFileChooser(getDocument(),
				FileNameUtils.getDefaultFilters(), FileNameUtils.getDefaultFilters()[0]);
		// OCR runs only if the chooser left a different document in place and that document has a
		// reader.
		if (getDocument() != oldDoc && getDocument().getDocumentReader() != null) {
			try {
				runOcr();
			} catch (PDFPermissionException e) {
				reportError(null, e);
			}
		}
	}

	/**
	 * Opens the given PDF file and runs OCR on it.
	 * 
	 * @param file
	 * @param password
	 */
	public void openPdfFile(File file, IPassword password) {
		// On Unix only a warning is shown and the file is not opened.
		if (getDocumentOptions().isUnix()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.get("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		try {
			ocrDocument(ViewerController.openDocument(new FilePDFSource(file), password));
		} catch (PDFException e1) {
			Debug.logError(e1);
		}
	}

	/**
	 * Asks for the OCR options and runs OCR on the chosen pages of the document.
	 * 
	 * @throws PDFPermissionException
	 */
	private void ocrDocument(PdfDocumentReader doc) throws PDFPermissionException {
		// The document is prepared before it is validated.
		DocumentValidator.prepare(doc);
		DocumentValidator.validate(doc);
		OcrOptions options = new OcrOptions();
		options.setLanguage(getDocumentOptions().getOcrLanguage());
		options.setPageRange(getDocumentOptions().getOcrPageRange());
		options.setDpi(getDocumentOptions().getOcrDpi());
		options.getPostOptions().setRotateAfterOcr(getDocumentOptions().isRotateAfterOcr());
		
		OcrJob job = new OcrJob(ribbonFrame, getDocumentOptions(), true, options, doc, 1);
		// Any nonzero status ends here, before the OCR engine is touched.
		if (job.getStatus() != 0) {
			return;
		}
		// The OCR bridge is initialised lazily on first use. Throwable is caught so that errors as
		// well as exceptions are reported and end the action.
		if (!OcrBridge.isAvailable()) {
			try { 
				OcrBridge.initialize(null, OcrBridge.getDefault());
			} catch (Throwable ex) {
				ex.printStackTrace(); 
				reportError("Unable to initialize OCRBridge", ex); //$NON-NLS-1$
				return;
			}
		}
		String secondLanguage = TextFormat.format(options.getFormat(), getSettingsStore().settings().getOcrSecondLanguage());
		Set<Integer> pages = job.getPageSet();
		// The page set is copied into a list in the set's iteration order.
		OcrTask task = new OcrTask(doc, ribbonFrame, Arrays.asList(pages.toArray(new Integer[pages.size()])),
				secondLanguage, options.getOutputOptions()) {
			/**
			 * Shows the result of the OCR task in a document tab.
			 */
			@Override
			public void run() {
				// OCR runs on the task's thread. The result is shown on the event thread.
				super.run();
				SwingUtilities.invokeLater(() -> {
					
					NotesViewer frame = DocumentActions.this.getDocument();
					StudioApp top = DocumentActions.this.getSettingsStore();
					DocumentTabController app = null;
					try {
						app = top.findTab(null);
					} catch (PDFException e) {
						e.printStackTrace();
					}
					// When no existing tab is found, the document limit is checked first and the
					// action stops if it is reached. Otherwise a helper window is reused if
					// active, or a new window is created.
					if (app == null) {
						if (top.checkDocumentLimit(frame)) {
							return;
						}
						app = top.findWindowFor(frame);
						if (app != null && app.getAppSettings().isHelperActive()) {
							top.activateTab(app.getAppSettings().getViewer(), app);
						} else {
							app = top.createWindow(null, top.closeDocument(top.findWindowFor(frame)));
						}
					}
					app.getDocument().setDocument(doc);
				});
			}
		};
		task.configure(options.getPostOptions());
		task.start();
	}

	/**
	 * Converts a non-PDF file chosen by the user into a PDF and opens it.
	 */
	public void convertFileToPdf() {
		
		JRootPane pane = null;
		Window owner = null;

		NotesViewer checkDoc = getDocument();
		if (checkDoc != null) {
			owner = SwingUtilities.windowForComponent(checkDoc);
			// show a wait cursor over the window while the file is chosen
			pane = SwingUtilities.getRootPane(checkDoc);
			if (pane != null) {
				// The glass pane is made visible so the wait cursor shows over the whole window.
				pane.getGlassPane().setVisible(true);
				pane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
		final File selected = null;

		FileFilter[] filters = DocumentImporter.getOpenFilters();
		try {
			final File choosenFile = FileDialogUtils.chooseOpenFile(getAppSettings(), null, false, FileDialogUtils.OPEN_MODE,
					filters, filters[0], null);

			if (choosenFile != null) {
				if (choosenFile.exists()) {
						final com.solvalio.pdf.dialogs.ProgressDialog pb = com.solvalio.pdf.dialogs.ProgressDialog
								.createTitled(ribbonFrame, LabelBundle.lookup.get("HomeView.QuickTools.ConvertToPDFTitle"));
								pb.setIndeterminate(true);
								// The dialog is created hidden and shown later on the event
								// thread, so this call does not block while the import starts.
								pb.getDialog().setVisible(false);
								SwingUtilities.invokeLater(() -> {
									pb.setVisible(true);
								});
								// The import runs off the event thread. Opening the result in a
								// tab is posted back to it.
								new Thread() {
									@Override
									public void run() {
										try {
											final PdfDocumentReader docReader = DocumentImporter.open(choosenFile, getSettingsStore());
											SwingUtilities.invokeLater(() -> {
												NotesViewer frame = getDocument();
												StudioApp top = getSettingsStore();
												DocumentTabController app = null;
												try {
													app = top.findTab(null);
												} catch (PDFException e) {
													e.printStackTrace();
												}
												if (app == null) {
													if (top.checkDocumentLimit(frame)) {
														return;
													}
													app = top.findWindowFor(frame);
													if (app != null && app.getAppSettings().isHelperActive()) {
														top.activateTab(app.getAppSettings().getViewer(), app);
													} else {
														app = top.createWindow(null, top.closeDocument(top.findWindowFor(frame)));
													}
												}
												// A null reader from the importer leaves the tabs
												// unchanged.
												if (docReader != null) {
													app.getDocument().setDocument(docReader);
												}
											});
										} catch (PDFException | IOException | OfficeException ex) {
											ex.printStackTrace();
										} finally { 
											// The progress dialog is disposed on the event thread
											// in every outcome, including failures.
											SwingUtilities.invokeLater(() -> {pb.dispose();});
										}
									}
				
								}.start();
				} else {
					// A chosen file that no longer exists gets a warning and nothing is converted.
					MessageDialog.showWarningWithDetails(owner, LabelBundle.lookup.get("FileNotAvailable"), null); //$NON-NLS-1$
				}
			}
		} finally {
			if (pane != null) {
				pane.getGlassPane().setVisible(false);
				pane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	public void openWordFile(File file, IPassword password) {
		openConvertedFile(file, password, ConvertTarget.WORD);
	}

	public void openExcelFile(File file, IPassword password) {
		openConvertedFile(file, password, ConvertTarget.EXCEL);
	}

	public void openPowerPointFile(File file, IPassword password) {
		openConvertedFile(file, password, ConvertTarget.POWERPOINT);
	}

	private void openConvertedFile(File file, IPassword password, ConvertTarget target) {
		String destFileName = FileDialogUtils.getDefaultName(file, true);

		// Any target other than EXCEL or POWERPOINT saves as docx.
		String ext = target == ConvertTarget.EXCEL ? "xlsx" : target == ConvertTarget.POWERPOINT ? "pptx" : "docx"; //$NON-NLS-1$

		String selectedFile = FileDialogUtils.chooseSaveFile(ribbonFrame, destFileName + "." + ext, true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { ext }, ext);
		// Cancelling the save dialog returns before the PDF is opened.
		if (selectedFile == null) {
			return;
		}

		try {
			// open=true is passed only from this path; the conversions started from the current
			// document pass false.
			startConversion(selectedFile, ViewerController.openDocument(new FilePDFSource(file), password), target, true);
		} catch (PDFException e) {
			Debug.logError(e);
			reportError(target.getLabel(), e);
		}
	}

	private void startConversionTo(String selectedFile, PdfDocumentReader pdf, ConvertTarget target) {
		startConversion(selectedFile, pdf, target, false);

	}

	private void startConversion(String selectedFile, PdfDocumentReader pdf, ConvertTarget target, boolean open) {
		new ConvertExportThread(this, selectedFile, target, open, pdf).start();
	}

	/**
	 * Reopens the written file, adds the demo stamps and saves it back to the same path.
	 * 
	 * @param selectedFile
	 * @param source
	 * @throws FileNotFoundException
	 * @throws PDFException
	 */
	final void saveWithEncryption(File selectedFile, final PdfDocumentReader source)
			throws FileNotFoundException, PDFException {
		FileInputStream stream = new FileInputStream(selectedFile);

		IPassword passwordProvider = null;
		// Encrypted sources are reopened with the source's own password. Unencrypted ones get a
		// null provider.
		if (source.isEncrypted()) {
			passwordProvider = new IPassword() {
				@Override
				public String[] getPasswords() {
					return new String[] { DocumentHelper.forDocument(source).getEncryption().getPassword() };
				}
			};
		}

		PdfDocumentReader pdfStudioDocument = new PdfDocumentReader(stream, passwordProvider);

		// Demo stamps are added before the input stream is closed, and the path is set only after
		// closing.
		new DemoWatermarker(pdfStudioDocument).addDemoStamps();
		try {
			stream.close();
			pdfStudioDocument.setPath(selectedFile.getAbsolutePath());
		} catch (IOException e) {
			// A close failure is rethrown as a PDFException so callers handle a single exception
			// type.
			throw new PDFException("error closing temp file", e); //$NON-NLS-1$
		}
	}

	private void exportToDocx(final String selectedFile, final PdfDocumentReader pdf) throws PDFPermissionException {
		new Thread() {

			@Override
			public void run() {
				// A null target file means the thread ends without doing anything.
				if (selectedFile != null) {
					final com.solvalio.pdf.dialogs.ProgressDialog pb = com.solvalio.pdf.dialogs.ProgressDialog
							.createTitled(ribbonFrame, LabelBundle.lookup.get("ConvertToDocX")); //$NON-NLS-1$
					pb.setIndeterminate(true);
					pb.setVisible(true);
					pb.getDialog().setVisible(false);

					BufferedWriter writer = null;

					try {

						DocxExporter exporter = new DocxExporter(pdf);
						OutputStream outputStream = new FileOutputStream(selectedFile);
						exporter.export(outputStream);
					} catch (final Throwable t) {
						Debug.logError(t);
						// The export error is reported on the event thread, because this code runs
						// on the worker thread.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								reportError("SOLVALIO to DOCX", t); //$NON-NLS-1$
							}
						});
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
							}
						}
						pb.dispose();
					}
				}
			}
		}.start();
	}
}
