package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.editor.color.profiles.ColorProfiles;
import com.solvalio.icons.edit.ContentEditIconFactory;
import com.solvalio.icons.edit.IconFactory;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.comments.panel.CommentListPanel;
import com.solvalio.notes.toolbar.AttachmentToolMenu;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.base.AnnotationStrings;
import com.solvalio.pdf.base.DocumentChecks;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.base.PdfUsageStats;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.base.ProgressDialogs;
import com.solvalio.pdf.base.StringUtil;
import com.solvalio.pdf.base.ViewState;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.UnsavedSource;
import com.solvalio.pdf.ui.Actionable;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdf.xfa.text.CommentSummaryExporter;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.action.settings.ActionManagerDialog;
import com.solvalio.pdfStudio.action.settings.ActionTreeController;
import com.solvalio.pdfStudio.cloud.CloudFile;
import com.solvalio.pdfStudio.compare.LayerComparison;
import com.solvalio.pdfStudio.forms.FormCommands;
import com.solvalio.pdfStudio.forms.format.FieldFormat;
import com.solvalio.pdfStudio.forms.menu.TextFieldHelper;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.gui.ribbon.SignatureStampBand;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.optimize.AuditWorker;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.speech.TagPanel;
import com.solvalio.pdfStudio.tutorial.WelcomeTour;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.PdfFileSource;
import com.solvalio.pdfStudio.util.SignHelper;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudio.util.UtilityException;
import com.solvalio.system.Logger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Dispatches menu, ribbon and toolbar commands by their action command string. Commands not
 * handled here are passed to the superclass.
 */
public class DocumentActions extends com.solvalio.pdfStudioViewer.controller.DocumentTabController implements PageNavigator, com.solvalio.editor.color.ColorSettingsListener {
	/**
	 * These constants are action command values. Dispatch below mostly compares with ==, so pass
	 * these constants or literals, not strings assembled at runtime.
	 */
	public static final String secureBatchCommand = "SecureBatch"; //$NON-NLS-1$
	public static final String batchPdfxAction = "BatchPDFX"; //$NON-NLS-1$
	public static final String batchFlattenFieldsAction = "BatchFlattenFields"; //$NON-NLS-1$
	public static final String EXPORT_FORM_XFDF = "ExportFormXFDF"; //$NON-NLS-1$
	public static final String ROTATE_PAGES = "RotatePages";  //$NON-NLS-1$
	public static final String resizePageAction = "ResizePage"; //$NON-NLS-1$
	public static final String scanWiaIcaAction = "ScanWIAICA"; //$NON-NLS-1$
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline"; //$NON-NLS-1$

	public static final String PDF_X_3_2003 = "PDF/X-3:2003"; //$NON-NLS-1$
	/**
	 * Maps an action command to the factory used to open preflight for that conformance. The map
	 * is static, so all instances share it.
	 */
	private static Map<String, ConformanceFactory> conformanceFactories = new HashMap<>();
	private static final String READ_CURRENT_PAGE = "ReadCurrentPage"; //$NON-NLS-1$
	public static final String showActionSequenceAction = "showactionsequence"; //$NON-NLS-1$

	private List<SignatureStampBand> contentEditItems;

	/**
	 * Labels are looked up once, when the enum is initialized. A later change to the bundle is not
	 * reflected.
	 */
	enum ConvertTarget {
		WORD(LabelBundle.lookup.getString("ConvertToDocX")),
		EXCEL(LabelBundle.lookup.getString("ConvertToExcel")),
		POWERPOINT(LabelBundle.lookup.getString("ConvertToPowerPoint"));

		private String label;

		private ConvertTarget(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Process the actions of the menu items.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// On macOS with Java 11, a checkbox menu item fired with the Command key held is only
		// logged and otherwise ignored. Every other source and modifier combination goes on to
		// dispatch.
		if (Platform.isMac() && Platform.javaMajorVersion() == 11) {
			if ((e.getModifiers() & ActionEvent.META_MASK) == ActionEvent.META_MASK) {
				if (e.getSource() instanceof JCheckBoxMenuItem) {
					AppLog.log("Mac Java 11 Bug Workaround: " + e.getActionCommand()); //$NON-NLS-1$
					return;
				}
			}			
		}
		
		// The tool is recorded before dispatch, so it is remembered as last used even when the
		// superclass handles it or a branch returns early.
		if (MenuBuilder.editModeItems.contains(e.getActionCommand())) {
			getDocumentOptions().setLastUsedTool(e.getActionCommand());
		}

		// Most branches compare the command with ==, which only matches the same String instance.
		// Literals and the constants of this class are interned, but a command built at runtime
		// would skip those branches and reach the superclass. Branches using startsWith, contains
		// or a map lookup depend on order: a command is taken by the first test it passes.
		if (e.getActionCommand() == "CreateNewAction") { //$NON-NLS-1$
			ActionSequence as = new ActionSequence();
			as.setRibbon(getSettingsStore());
			(new ActionTreeController(
					getAppSettings(), getSettingsStore(), as)).show();
		} else if (e.getActionCommand() == "ManageActions") { //$NON-NLS-1$
			(new ActionManagerDialog(getAppSettings(), getSettingsStore())).showDialog();
		} else if (e.getActionCommand().startsWith("ShowActionWizard")) { //$NON-NLS-1$
			ActionSequence as = (ActionSequence) ((JComponent) e.getSource()).getClientProperty(
					"ShowActionWizard"); //$NON-NLS-1$
			// Nothing happens unless the source carries an ActionSequence under ShowActionWizard.
			// The sequence is stored and its index recorded as the last one used. The editor then
			// opens on the object returned by fromSettings, and setRecursive and setRibbon apply
			// to that object.
			if (as != null) {
				getSettingsStore().addActionSequence(as, false, true);
				getDocumentOptions().setLastActionIndex(getDocumentOptions().getActionSequences().indexOf(as));
				ActionSequence wizard = ActionSequence.fromSettings(as.toSettings());
				wizard.setRecursive(true);
				wizard.setRibbon(getSettingsStore());
				openContentEditor(wizard);
			}
		} else if (e.getActionCommand() == "BatchHeader") { //$NON-NLS-1$
			buildHeaderMenu();
		} else if (e.getActionCommand() == "BatchWatermark") { //$NON-NLS-1$
			buildWatermarkMenu();
		} else if (e.getActionCommand() == "BatchPreflight") { //$NON-NLS-1$
			openPageDialog();
		} else if (e.getActionCommand() == "PrintBatch") { //$NON-NLS-1$
			openLayoutDialog();
		} else if (e.getActionCommand() == "ImageBatch") { //$NON-NLS-1$
			openBookmarkDialog();
		} else if (e.getActionCommand().equals("RasterizeBatch")) { //$NON-NLS-1$
			new BatchRasterizeTask().start(this);
		} else if (e.getActionCommand() == secureBatchCommand) {
			openLinkDialog();
		} else if (e.getActionCommand() == "ExtractBatch") { //$NON-NLS-1$
			openSecurityDialog();
		} else if (e.getActionCommand() == "CreateNew") { //$NON-NLS-1$
			createNewDocument();
		} else if (e.getActionCommand() == "Save") { //$NON-NLS-1$
			// When the save item is disabled, Save falls back to the save-as path with no filter.
			if (ribbonFrame.getSaveItem().isEnabled()) {
				// Pending edits are committed first so they are part of what is saved.
				getDocument().commitEdits();
				if (toolbarController != null && getDocument().getPDFDocument() != null) {
					toolbarController.updateDocumentState();
				}

				final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
				if (doc != null && doc.getPDFSource() instanceof CloudFile) {
					// A UtilityException from the cloud save is dropped without a message. Any
					// other exception is logged and reported.
					try {
						toolbarController.saveToCloud(doc);
					} catch (UtilityException e1) {
						// Eat
					} catch (Exception e1) {
						Logger.log(e1);
						reportError(e1.getMessage(), e1);
					}
				} else {
					// The local save is queued on the event thread, so it runs after this handler
					// and the state update above have finished.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							getDocument().save();
						}
					});
				}
			} else {
				exportDocument(null);
			}
		} else if (e.getActionCommand() == "SaveAs") { //$NON-NLS-1$
			// A filter is chosen only on macOS. It is the "filter" client property of a
			// JCommandMenuButton, or the PDF filter for any other source. On other platforms null
			// is passed.
			FileFilter filter = null;
			if (Platform.isMac()) {
				if (e.getSource() instanceof JCommandMenuButton) {
					filter = (FileFilter) ((JCommandMenuButton) e.getSource()).getClientProperty("filter"); //$NON-NLS-1$
				} else {
					filter = DocumentImporter.pdfFilter;
				}
			}
			exportDocument(filter);
		} else if (e.getActionCommand() == "ReduceFileSize") { //$NON-NLS-1$
			applyReduceProfile(null);
		} else if (e.getActionCommand() == "SaveAsLinearized") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAs(null);
		} else if (e.getActionCommand() == "SaveAsPDFA1A") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfFormatA();
		} else if (e.getActionCommand() == "SaveAsPDFA1B") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA1b();
		} else if (e.getActionCommand() == "SaveAsPDFA2A") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfFormatB();
		} else if (e.getActionCommand() == "SaveAsPDFA2B") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA2b();
		} else if (e.getActionCommand() == "SaveAsPDFA3A") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfFormatC();
		} else if (e.getActionCommand() == "SaveAsPDFA3B") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA3b();
		} else if (e.getActionCommand() == "SaveAsPDFA2U") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA2u();
		} else if (e.getActionCommand() == "SaveAsPDFA3U") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA3u();
		} else if (e.getActionCommand() == "SaveAsPDFX1a2003") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfXOne();
		} else if (e.getActionCommand() == "SaveAsPDFX3_2003") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfXTwo();
		} else if (e.getActionCommand() == "SaveAsSVG") { //$NON-NLS-1$
			convertToFormat(this, "SVG"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "SaveAsHTML") { //$NON-NLS-1$
			convertToFormat(this, "HTML"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "SaveAsWord") { //$NON-NLS-1$
			try {
				convertToDocX();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ConvertToDocx") { //$NON-NLS-1$
			try {
				convertToDocX();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ConvertToExcel") { //$NON-NLS-1$
			try {
				convertToXlsx(); 
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ConvertToPPT") { //$NON-NLS-1$
			try {
				convertToPptx();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "Revert") { //$NON-NLS-1$
			final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
			// Revert with no document does nothing and is not counted.
			if (doc != null) {
				UsageStats.revertCount++;
				if (doc.getPDFSource() instanceof CloudFile) {
					// The current view state is captured into the document's client properties
					// before the cloud reload starts.
					getDocument().putClientProperty(ViewState.VIEW_STATE_KEY,
							ViewState.capture(getDocument()));
					toolbarController.reloadFromCloud((CloudFile) doc.getPDFSource());
				} else if (doc.getPDFSource() instanceof PdfFileSource) {
					File file = ((PdfFileSource) doc.getPDFSource()).getFile();
					// A file that no longer exists is skipped without a message. A PDFException on
					// reopening is only logged.
					if (file != null && file.exists()) {
						try {
							openDroppedFile(file, getDocument());
						} catch (PDFException ignored) {
							Logger.log(ignored);
						}
					}
				} else {
					// Sources that are neither cloud nor file are reloaded through revertDocument.
					getDocument().revertDocument();
				}
			}
		} else if (e.getActionCommand() == "ExtractText") { //$NON-NLS-1$
			try {
				exportText();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ExtractRichText") { //$NON-NLS-1$
			try {
				exportRichText();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "PerformOCR") { //$NON-NLS-1$
			try {
				runOcr();
			} catch (PDFPermissionException ppe1) {
				reportError(null, ppe1);
			}
		} else if (e.getActionCommand() == "EditableOCR") { //$NON-NLS-1$

		} else if (e.getActionCommand() == "Sanitize") { //$NON-NLS-1$
			// Sanitizing runs on a new thread, off the event thread, as do applying all redactions
			// and the custom header, watermark and split profiles.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sanitize(DocumentActions.this);
				}
			}).start();
		} else if (e.getActionCommand() == "ImportImages") { //$NON-NLS-1$
			importImages();
		} else if (e.getActionCommand() == "ExportImagesJPEG") { //$NON-NLS-1$
			exportJpeg();
		} else if (e.getActionCommand() == "ExportImagesTIFF") { //$NON-NLS-1$
			exportTiff();
		} else if (e.getActionCommand() == "ExportImagesPNG") { //$NON-NLS-1$
			exportPng();
		} else if (e.getActionCommand() == "ExportImagesGIF") { //$NON-NLS-1$
			exportGif();
		} else if (e.getActionCommand() == "RasterizePDF") { //$NON-NLS-1$
			try {
				showSecurityDialog();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ExportAllImages") { //$NON-NLS-1$
			exportAllImages();
		} else if (e.getActionCommand() == "ImportFormFDF" || //$NON-NLS-1$
				e.getActionCommand() == "ImportFormXFDF" || //$NON-NLS-1$
				e.getActionCommand() == "ImportFormXDP") { //$NON-NLS-1$
			importFormData(e.getActionCommand());
		} else if (e.getActionCommand() == "ExportFormFDF" ||  //$NON-NLS-1$
				e.getActionCommand() == "ExportFormXFDF" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormXDP" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormXML" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormCSV" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormText") { //$NON-NLS-1$
			exportForm(this, e.getActionCommand());
		} else if (e.getActionCommand() == "ExportAnnotsFDF") { //$NON-NLS-1$
			((CommentListPanel) getDocument().getCommentsPanel())
					.exportFdf();
		} else if (e.getActionCommand() == "ExportAnnotsXFDF") { //$NON-NLS-1$
			((CommentListPanel) getDocument().getCommentsPanel())
					.exportXfdf();
		} else if (e.getActionCommand() == "ExportAnnotsText") { //$NON-NLS-1$
			CommentSummaryExporter.exportText(getDocument());
		} else if (e.getActionCommand() == "ExportAnnotsXML") { //$NON-NLS-1$
			CommentSummaryExporter.exportXml(getDocument());
		} else if (e.getActionCommand() == "ExportAnnotsCSV") { //$NON-NLS-1$
			CommentSummaryExporter.exportCsv(getDocument());
		} else if (e.getActionCommand() == "ExportAnnotsPDF") { //$NON-NLS-1$
			//Let's convert the current markup annotations to page view.
			if (getDocument().getPDFDocument() != null) {
				try {
					// For example, base name Report gives a suggested file Report Comments.pdf.
					// Cancelling the chooser returns without exporting.
					String fileName = FileDialogUtils.getBaseName(getDocument().getPDFDocument()); 
					fileName += " Comments"; //$NON-NLS-1$
					File file = FileDialogUtils.chooseSaveFile(getDocument(), fileName + ".pdf", true, FileDialogUtils.pdfFileFilter, new String[] {"pdf"}, "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
					if (file == null) {
						return;
					}
					
					((CommentExportPanel) getDocument().getCommentsPanel()).renderPendingDocument();
					
					// The comments panel must be a CommentExportPanel. Its pending content is
					// rendered, then painted onto a blank document at 792 by 612 points, which is
					// 11 by 8.5 inches at 72 points per inch.
					PdfDocumentReader exportDoc = EditionUtil.createBlankDocument();
					CommentExportPanel.paintComponentToPage(getDocument().getCommentsPanel().getContentComponent(), exportDoc, 792.0, 612.0);
					// The count is raised before saving, so a failed save is still counted.
					PdfUsageStats.commentsPdfExportCount++;
					exportDoc.saveDocument(file.getAbsolutePath());					
				} catch (Exception ex) {
					Logger.log(ex);
					MessageDialog.showErrorWithException(getDocument(), AnnotationStrings.bundle.getString("ExportComments"), ex.getMessage(), ex); //$NON-NLS-1$
				}
			} else {
				MessageDialog.showWarning(getDocument(), AnnotationStrings.bundle.getString("NoDocumentOpen")); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == "ExportHighlightedText") { //$NON-NLS-1$
			CommentSummaryExporter.exportHighlightedText(getDocument());
		} else if (e.getActionCommand() == "ShowHints") { //$NON-NLS-1$
			new WelcomeTour(this).showWelcomeTour();
			UsageStats.hintsShownCount++;
		} else if (e.getActionCommand() == "ImportAnnotsFDF" || e.getActionCommand() == "ImportAnnotsXFDF" || //$NON-NLS-1$ //$NON-NLS-2$
				e.getActionCommand() == "ImportAnnotsPDF") { //$NON-NLS-1$
			importAnnots(e.getActionCommand());
		} else if (e.getActionCommand() == "FlattenFields") { //$NON-NLS-1$
			flattenFormFields(this);
		} else if (e.getActionCommand() == "SetCalcOrder") { //$NON-NLS-1$
			runExport();
		} else if (e.getActionCommand() == "EditFields") { //$NON-NLS-1$
			if (toolbarController != null) {
				if (getDocument().getPDFDocument() != null) {
					// With a ribbon, the forms task is selected, revealing its contextual group if
					// it has one. Nothing happens when no document is open. Without a ribbon, form
					// editing is entered directly.
					RibbonTask t = ribbonFrame.getRibbon().getSelectedTask();
					if (t != ribbonFrame.getTabbedViewHelper().getFormsTask()) {
						if (ribbonFrame.getTabbedViewHelper().getFormsTask().getContextualGroup() != null) {
							ribbonFrame
									.getRibbon()
									.setVisible(
											ribbonFrame.getTabbedViewHelper().getFormsTaskGroup(),
											true);
						}
						ribbonFrame.getRibbon().setSelectedTask(ribbonFrame.getTabbedViewHelper().getFormsTask());
					}
				}
			} else {
				enterFormEditing();
			}
		} else if (e.getActionCommand() == "CloseFormEditing") { //$NON-NLS-1$
			if (toolbarController != null) {
				RibbonTask t = ribbonFrame.getRibbon().getSelectedTask();
				if (t == ribbonFrame.getTabbedViewHelper().getFormsTask() ||
						t == ribbonFrame.getTabbedViewHelper().getFormFieldsBand().getTask()) {
					// Leaving from the forms task or the form fields band's task moves the ribbon
					// to the task at index 1. Form editing is exited in every case.
					ribbonFrame.getRibbon().setSelectedTask(ribbonFrame.getRibbon().getTask(1));
				}
			}
			exitFormEditing();
		} else if (e.getActionCommand() == "ShowTabNumbers") { //$NON-NLS-1$
			updateBoxVisibility();
		} else if (e.getActionCommand() == "FlattenAnnots") { //$NON-NLS-1$
			flattenComments(this, FlattenCommentsDialog.FlattenMode.FLATTEN, null);
		} else if (e.getActionCommand() == "UnflattenAnnots") { //$NON-NLS-1$
			flattenComments(this, FlattenCommentsDialog.FlattenMode.UNFLATTEN, null);
		} else if (e.getActionCommand() == "License") { //$NON-NLS-1$
			if (EditionUtil.usesRegistration()) {
				new RegistrationDialog(getSettingsStore(), getAppSettings()).openDialog();
			} else {
				getSettingsStore().showLicenseDialog(ribbonFrame);
			}
		} else if (e.getActionCommand() == "RemoveDemoWatermark") { //$NON-NLS-1$
			if (EditionUtil.usesRegistration()) {
				MessageDialog.showWarningPanel(getAppSettings(), LabelBundle.lookup.getString("DemoBuy")); //$NON-NLS-1$
			} else {
				getSettingsStore().removeDemoWatermark(getAppSettings(), true, false);
			}
		} else if (e.getActionCommand() == "RemoveDemoWatermarkBatch") { //$NON-NLS-1$
			if (EditionUtil.usesRegistration()) {
				MessageDialog.showWarningPanel(getAppSettings(), LabelBundle.lookup.getString("DemoBuy")); //$NON-NLS-1$
			} else {
				(new BatchWatermarkRemover()).run(this, getAppSettings());
			}
		} else if (e.getActionCommand() == "AddBlankPage") { //$NON-NLS-1$
			try {
				saveDocumentAs();
			} catch (PDFException ex) {
				reportError(LabelBundle.lookup.getString("NewDocument"), ex); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == "InsertPages") { //$NON-NLS-1$
			insertPages();
		} else if (e.getActionCommand() == "AppendSingleDocument") { //$NON-NLS-1$
			appendDocument();
		} else if (e.getActionCommand() == "BatchMerge") { //$NON-NLS-1$
			mergeDocuments(true, ((Component) e.getSource()).getName());
		} else if (e.getActionCommand() == "BatchMergeOpen") { //$NON-NLS-1$
			Vector<PdfDocumentReader> opendocs2 = new Vector<PdfDocumentReader>();
			// Documents are gathered from the selected tab indexes. The selection is cleared
			// before the merge dialog opens.
			for (Integer i : selectedTabs) {
				opendocs2.add((PdfDocumentReader) ((NotesViewer) getAppSettings().getTabPane()
						.getComponentAt(i.intValue())).getPDFDocument());
			}
			setSelectedTabs(null);
			createMergeDialog(false, ((Component) e.getSource()).getName(),
					opendocs2);
		} else if (e.getActionCommand() == "FromSVG") { //$NON-NLS-1$
			// The preselected filter is picked by index into the array from getOpenFilters, as in
			// the cmdOpen branches below. Reordering that array changes which filter is
			// preselected.
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[5]);
		} else if (e.getActionCommand() == "FromDWG") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.autocadFilters, DocumentImporter.autocadFilters[0]);
		} else if (e.getActionCommand() == "BatchMergeAppend") { //$NON-NLS-1$
			batchMerge();
		} else if (e.getActionCommand() == "BatchConvert") { //$NON-NLS-1$
			batchCreate();
		} else if (e.getActionCommand() == "BatchCrop") { //$NON-NLS-1$
			batchIdentify();
		} else if (e.getActionCommand() == "BatchResize") { //$NON-NLS-1$
			batchAdd();
		} else if (e.getActionCommand() == "BatchSplit") { //$NON-NLS-1$
			splitDocument();
		} else if (e.getActionCommand() == "BatchInitialView") { //$NON-NLS-1$
			openSignatureDialog();
		} else if (e.getActionCommand() == "BatchOCR") { //$NON-NLS-1$
			openRjDialog();
		} else if (e.getActionCommand() == "BatchPDFA") { //$NON-NLS-1$
			openCropDialog();
		} else if (e.getActionCommand() == "BatchPDFX") { //$NON-NLS-1$
			openMarkupDialog();
		} else if (e.getActionCommand() == "BatchSVG") { //$NON-NLS-1$
			openStampDialog();
		} else if (e.getActionCommand() == "BatchHTML") { //$NON-NLS-1$
			openRedactDialog();
		} else if (e.getActionCommand() == "BatchExportForm") { //$NON-NLS-1$
			openCompressDialog();
		} else if (e.getActionCommand().equals("BatchOptimize")) { //$NON-NLS-1$
			optimizeDocument();
		} else if (e.getActionCommand().equals("BatchSign")) { //$NON-NLS-1$
			openFormsDialog();
		} else if (e.getActionCommand().equals("BatchDeletePages")) { //$NON-NLS-1$
			new BatchDeletePagesTask().start(this);
		} else if (e.getActionCommand().equals("BatchRotatePages")) { //$NON-NLS-1$
			new BatchRotatePagesTask().start(this);
		} else if (e.getActionCommand().equals("BatchDeleteComments")) { //$NON-NLS-1$
			new BatchDeleteCommentsTask().start(this);
		} else if (e.getActionCommand().equals("BatchFlattenComments")) { //$NON-NLS-1$
			new StartupSessionHandler().start(this);
		} else if (e.getActionCommand().equals("BatchExportComments")) { //$NON-NLS-1$
			new AnnotationExporter().start(this);
		} else if (e.getActionCommand().equals(batchFlattenFieldsAction)) {
			new BatchFlattenFieldsTask().start(this);
		} else if (e.getActionCommand().equals("BatchResetFields")) { //$NON-NLS-1$
			new FormFlattenTask().start(this);
		} else if (e.getActionCommand() == "SplitDocument") { //$NON-NLS-1$
			showSplitDialog();
		} else if (e.getActionCommand() == "AutoCreateBookmark") { //$NON-NLS-1$
			editBookmarks();
		} else if (e.getActionCommand() == "ExtractPages") { //$NON-NLS-1$
			extractPages();
		} else if (e.getActionCommand() == "DeletePages") { //$NON-NLS-1$
			deletePages();
		} else if (e.getActionCommand() == ROTATE_PAGES) {
			rotatePages(this, getDocument(), null, true);
		} else if (e.getActionCommand() == "ReversePages") { //$NON-NLS-1$
			reversePages();
		} else if (e.getActionCommand() == "CropPages") { //$NON-NLS-1$
			cropPages(this, getDocument());
		} else if (e.getActionCommand() == resizePageAction) {
			resizePages(getAppSettings(), getDocument());
		} else if (e.getActionCommand() == "Imposition") { //$NON-NLS-1$
			showImposition(null);
		} else if (e.getActionCommand().startsWith("ImpositionProfile")) { //$NON-NLS-1$
			// The rest after the prefix is the profile name, e.g. ImpositionProfileBooklet looks
			// up Booklet. The exact command Imposition is matched earlier and opens with no
			// profile.
			showImposition(ImpositionProfiles.get(e.getActionCommand().substring("ImpositionProfile".length()))); //$NON-NLS-1$
		} else if (e.getActionCommand() == "LabelPages") { //$NON-NLS-1$
			labelPages();
		} else if (e.getActionCommand() == "ReplacePages") { //$NON-NLS-1$
			replacePages();
		} else if (e.getActionCommand() == "MSPurview") { //$NON-NLS-1$
			openInspector();
		} else if (e.getActionCommand() == "Security") { //$NON-NLS-1$
			showDocumentProperties(ActionDialog.SECURITY_TAB);
		} else if (e.getActionCommand() == "DocPropsInitView") { //$NON-NLS-1$
			showDocumentProperties(ActionDialog.INITIAL_VIEW_TAB);
		} else if (e.getActionCommand() == "DocPropsFonts") { //$NON-NLS-1$
			showDocumentProperties(ActionDialog.FONTS_TAB);
		} else if (e.getActionCommand() == "DocPropsJavaScript") { //$NON-NLS-1$
			showDocumentProperties("JavaScript"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ScanTwain") { //$NON-NLS-1$
			// Each scan source is recorded before scanning so ScanDefault and ScanNew reuse it.
			// ScanDaemon and ScanDirect store names that differ from their commands.
			getSettingsStore().settings().setLastScanSource("ScanTwain"); //$NON-NLS-1$
			scan("ScanTwain", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == scanWiaIcaAction) {
			getSettingsStore().settings().setLastScanSource("ScanWIAICA"); //$NON-NLS-1$
			scan("ScanWIAICA", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ScanDaemon") { //$NON-NLS-1$
			getSettingsStore().settings().setLastScanSource("ScanSaneDaemon"); //$NON-NLS-1$
			scan("ScanSaneDaemon", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ScanDirect") { //$NON-NLS-1$
			getSettingsStore().settings().setLastScanSource("ScanSaneJNI"); //$NON-NLS-1$
			scan("ScanSaneJNI", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ScanProfile") { //$NON-NLS-1$
			// ScanProfile does nothing unless the source is a JComponent carrying a ProfileItem
			// under ScanProfile.
			if (e.getSource() instanceof JComponent) {
				Object prop = ((JComponent) e.getSource())
						.getClientProperty("ScanProfile"); //$NON-NLS-1$
				if (prop instanceof ProfileItem) {
					scan(null, (ProfileItem) prop);
				}
			}
		} else if (e.getActionCommand() == "ScanDefault") { //$NON-NLS-1$
			scan(getSettingsStore().settings().getLastScanSource(), null);
		} else if (e.getActionCommand() == "ScanNew") { //$NON-NLS-1$
			scanToNewDocument(getSettingsStore().settings().getLastScanSource(), null, "New Document"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "CropPage") { //$NON-NLS-1$
			changeDocument();
		} else if (e.getActionCommand().equals("AttachFileAnnot")) { //$NON-NLS-1$
			getAppSettings().getAttachFileAnnotationButton().setSelected(true);
			AttachmentToolMenu annotTB = (AttachmentToolMenu) getDocument().getAnnotationToolbar().getAttachmentMenu();
			// The second popup entry is clicked only if there are at least two entries and it is a
			// JMenuItem.
			if (annotTB.getPopupMenu().getComponentCount() > 1 &&
					annotTB.getPopupMenu().getComponent(1) instanceof JMenuItem) {
				((JMenuItem) annotTB.getPopupMenu().getComponent(1)).doClick();
			}
			// The media split button is updated to show the tool just used; the next media
			// commands do the same.
			updateSplitButton(getAppSettings().getMediaButton(), getAppSettings().getAttachFileAnnotationButton());
		} else if (e.getActionCommand().equals("AttachFile")) { //$NON-NLS-1$
			getDocument().actionPerformed(e);
			updateSplitButton(getAppSettings().getMediaButton(), getAppSettings().getAttachFileButton());
		} else if (e.getActionCommand().equals("Sound")) { //$NON-NLS-1$
			getDocument().getAnnotationToolbar().getSoundButton().doClick();
			updateSplitButton(getAppSettings().getMediaButton(), getDocument().getAnnotationToolbar().getSoundButton());
		} else if (e.getActionCommand().equals("Image")) { //$NON-NLS-1$
			if (getDocument().getPDFDocument() == null) {
				showNoDocumentOpen();
				return;
			}
			getDocument().getAnnotationToolbar().getImageButton().doClick();
			updateSplitButton(getAppSettings().getMediaButton(), getDocument().getAnnotationToolbar().getImageButton());
		} else if (e.getActionCommand().equals("Link")) { //$NON-NLS-1$
			getDocument().getAnnotationToolbar().getLinkButton().doClick();
			updateSplitButton(getAppSettings().getMediaButton(), getDocument().getAnnotationToolbar().getLinkButton());
		} else if (e.getActionCommand() == "AutoCreateLink") { //$NON-NLS-1$
			(new AutoLinkCreator(this)).run();
		} else if (e.getActionCommand() == "RemoveAllLinks") { //$NON-NLS-1$
			removeAllLinks();
		} else if (e.getActionCommand().startsWith("CustomHeader")) { //$NON-NLS-1$
			// Modification permission is checked first. If it is refused, nothing else runs.
			if (!DocumentChecks
					.checkCanModify(getDocument().getPDFDocument(), ribbonFrame))
				return;

			String s = e.getActionCommand().substring(
					"CustomHeader".length()); //$NON-NLS-1$
			// The suffix names the profile, e.g. CustomHeaderDraft looks up Draft, and an unknown
			// name does nothing. The profile must be a DocumentOutput, whose title names the
			// progress dialog.
			final EditableItem hd = getDocumentOptions().getHeaderProfile(s);
			if (hd != null) {
				new Thread() {
					@Override
					public void run() {
						applyStamp(
								DocumentActions.this,
								hd,
								ProgressDialogs
										.create(
												ribbonFrame,
												((DocumentOutput) hd).getTitle(),
												true));
					}
				}.start();
			}
		} else if (e.getActionCommand().startsWith("CustomWatermark")) { //$NON-NLS-1$

			if (!DocumentChecks
					.checkCanModify(getDocument().getPDFDocument(), ribbonFrame))
				return;

			String s = e.getActionCommand().substring(
					"CustomWatermark".length()); //$NON-NLS-1$
			// This follows the same rules as custom headers, using watermark profiles.
			final EditableItem hd = getDocumentOptions().getWatermarkProfile(s);
			if (hd != null) {
				new Thread() {
					@Override
					public void run() {
						applyStamp(
								DocumentActions.this,
								hd,
								ProgressDialogs
										.create(
												ribbonFrame,
												((DocumentOutput) hd).getTitle(),
												true));
					}
				}.start();
			}
		} else if (StringUtil.isEqual(e.getActionCommand(), FormCommands.FORMAT_COMMAND)) {
			FieldFormat format = (new TextFieldHelper(getDocumentOptions()
					.getFormat(FormCommands.FORMAT_COMMAND)))
					.showDialog(getAppSettings());
			// This runs whether or not a format was chosen. The format command is re-enabled and
			// the page context menus of every open tab are enabled again.
			if (toolbarController != null) {
				toolbarController.getDisabledCommands().remove(
						FormCommands.FORMAT_COMMAND);
			}

			for (NotesViewer nv : getAppSettings().getTabbedDocuments()) {
				((PageContextMenu) nv.getPageView().getContextMenu()).setMenuEnabled(true);
			}

			// A chosen format is handed over through the FormatJS client property of the source,
			// then the format command is dispatched again to the form field helper.
			if (format != null) {
				((JComponent) e.getSource()).putClientProperty("FormatJS", format); //$NON-NLS-1$
				getFormFieldHelper().actionPerformed(new ActionEvent(e.getSource(), 0, FormCommands.FORMAT_COMMAND));
			}

			return;
		} else if (e.getActionCommand().startsWith("CustomFormat")) { //$NON-NLS-1$
			// replace removes every occurrence of CustomFormat, e.g. CustomFormatZip gives Zip.
			// The looked-up format is attached even when it is null.
			FieldFormat format = getDocumentOptions()
					.getCustomFormat(e.getActionCommand().replace("CustomFormat", "")); //$NON-NLS-1$ //$NON-NLS-2$
			((JComponent) e.getSource()).putClientProperty("FormatJS", format); //$NON-NLS-1$
			getFormFieldHelper().actionPerformed(new ActionEvent(e.getSource(), 0, FormCommands.FORMAT_COMMAND));
		} else if (e.getActionCommand().startsWith("CustomSplit")) { //$NON-NLS-1$

			PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
			if (doc != null) {
				// Splitting is refused for documents with unsaved changes and for a single page.
				// With no document open, the profile is still looked up and applied.
				if (doc.hasUnsavedChanges()
						|| (doc.getPDFSource() instanceof UnsavedSource)) {
					MessageDialog.showWarning(getAppSettings(), LabelBundle.lookup.getString("SaveBeforeSplitting")); //$NON-NLS-1$
					return;
				} else if (doc.getPageCount() == 1) {
					MessageDialog
					.showWarning(getAppSettings(), LabelBundle.lookup.getString("NoSplitSinglePageDoc"));//$NON-NLS-1$
					return;
				}
			}

			String s = e.getActionCommand().substring(
					"CustomSplit".length()); //$NON-NLS-1$
			// For example, CustomSplitByBookmark looks up ByBookmark. This branch does not check
			// modification permission.
			final EditableItem hd = getDocumentOptions().getSplitProfile(s);
			if (hd != null) {
				new Thread() {
					@Override
					public void run() {

						applyStamp(
								DocumentActions.this,
								hd,
								ProgressDialogs
										.create(
												ribbonFrame,
												LabelBundle.lookup.getString("SplitDocument"), //$NON-NLS-1$
												true));
					}
				}.start();
			}
		} else if (e.getActionCommand().startsWith("CustomOptimize")) { //$NON-NLS-1$
			if (!DocumentChecks
					.checkCanModify(getDocument().getPDFDocument(), ribbonFrame))
				return;

			OptimizeSettings os = OptimizerProfiles.get(e
					.getActionCommand().substring("CustomOptimize".length())); //$NON-NLS-1$

			// Only a profile that is found gets counted, applied and then recorded as last used.
			if (os != null) {
				UsageStats.customOptimizeCount++;
				optimize(os);
				OptimizerProfiles.setLastUsed(os.getName());
			}
		} else if (e.getActionCommand().startsWith("editobjects")) { //$NON-NLS-1$
			if (toolbarController != null) {
				// The full command, suffix included, is remembered before the generic edit objects
				// tool is selected.
				toolbarController.setLastEditObjectsCommand(e.getActionCommand());
			}

			getDocument().getEditToolbar().getEditObjectsButton()
					.doClick();
			selectEditTool("editobjects"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "showtoolchest") { //$NON-NLS-1$
			showToolChest();
		} else if (e.getActionCommand() == "showtags") { //$NON-NLS-1$
			showSidePanel(getDocument().getTagsPanel());
		} else if (e.getActionCommand() == "showContentTree") { //$NON-NLS-1$
			showSidePanel(getDocument().getContentTreePanel());
		} else if (e.getActionCommand() == "OutputPreview") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				((DocumentFrame) getDocument()).showOutputPreview(
						ColorProfiles.defaultProfile(),
								getDocumentOptions().getOutputPreviewSettings());
			}
		} else if (e.getActionCommand() == "ConvertColors") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				new ColorConvertController(
						(DocumentFrame) getDocument())
						.show(
								ColorProfiles.defaultProfile(),
										getDocumentOptions().getOutputPreviewSettings());
			}
		} else if (StringUtil.isEqual(e.getActionCommand(), "Preflight...")) { //$NON-NLS-1$

			if (checkDocumentOpen()) {
				(new PreflightController(this)).showDialog(null, null);
			}
		} else if (conformanceFactories.containsKey(e.getActionCommand())) {
			// Any command registered in conformanceFactories opens preflight with a new object
			// from its factory. This test comes after "Preflight...", which opens with none.
			if (checkDocumentOpen()) {
				(new PreflightController(this)).showDialog(
						conformanceFactories.get(e.getActionCommand()).create(),
						null);
			}
		} else if (e.getActionCommand() == "HeaderCreate") { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> showHeaderDialog());
		} else if (e.getActionCommand() == "WatermarkCreate") { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> showWatermarkDialog());
		} else if (e.getActionCommand().equals("OptimizeCreate")) { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> configureOptimizer());
		} else if (e.getActionCommand().equals("DetectFormFields")) { //$NON-NLS-1$
			int i = 0;
			if (Platform.isMac() && getSettingsStore().settings().isDetectFormsWarningEnabled()) {
				CheckBoxOption cmp = new CheckBoxOption(LabelBundle.lookup.getString("DetectFormsWarning")); //$NON-NLS-1$
				i = MessageDialog.showConfirmComponent(ribbonFrame, cmp, 0);
				getSettingsStore().settings().setDetectFormsWarningEnabled(cmp.isChecked());
			}
			
			// i stays 0 when no warning is shown, so detection runs. On macOS with the warning
			// enabled, detection runs only when the dialog returns 0. The checkbox state is stored
			// as the new warning setting whatever the answer.
			if (i == 0) {
				SwingUtilities.invokeLater(() -> detectFormFields());
			}
		} else if (e.getActionCommand() == "AutoTag") { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> autoTag());
		} else if (e.getActionCommand() == "TrustedCerts") { //$NON-NLS-1$
			getSettingsStore().showTrustedCertificates(ribbonFrame);
		} else if (e.getActionCommand() == "DigitalIDs") { //$NON-NLS-1$
			getSettingsStore().showDigitalIds(ribbonFrame);
		} else if (e.getActionCommand() == "TimestampServers") { //$NON-NLS-1$
			getSettingsStore().showTimestampServers(ribbonFrame);
		} else if (e.getActionCommand() == "Timestamp") { //$NON-NLS-1$

			// The document's cursor is saved and both panes show the wait cursor. The finally
			// block restores the default cursor on the frame and the saved cursor on the document,
			// even when signing throws.
			Cursor cursor1 = getDocument().getRootPane().getContentPane()
					.getCursor();
			ribbonFrame.getRootPane().getContentPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			try {
				// The timestamp server comes from the "Timestamp" client property, so the source
				// must be a JComponent. Signing runs on the calling thread.
				signWithTimestamp((TimestampServer) ((JComponent) e.getSource())
						.getClientProperty("Timestamp")); //$NON-NLS-1$
			} catch (Exception exception) {
				exception.printStackTrace();

				reportError(LabelBundle.lookup.getString("Timestamp"), exception); //$NON-NLS-1$
			} finally {
				ribbonFrame.getRootPane().getContentPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				getDocument().getRootPane().getContentPane().setCursor(cursor1);
			}
		} else if (e.getActionCommand() == "SignDocument") { //$NON-NLS-1$
			// Without a ribbon toolbar and with a non-default signature appearance, the custom
			// stamp is cleared before signing.
			if (getDocumentOptions().getSignatureAppearance() != null && !getDocumentOptions().getSignatureAppearance().isDefault() && toolbarController == null) {
				getSettingsStore().setCustomStamp(null);
			}
			signDocument(false, false);
		} else if (e.getActionCommand() == "CertifyDocumentVisible") { //$NON-NLS-1$
			signDocument(true, true);
		} else if (e.getActionCommand() == "CertifyDocumentInvisible") { //$NON-NLS-1$
			signDocument(true, false);
		} else if (e.getActionCommand().contains("ContentAdd")) { //$NON-NLS-1$

			// Any command containing ContentAdd that no earlier branch took lands here, including
			// ones prefixed with ToolProperties or ToolSticky. For ToolProperties, the rest after
			// the prefix is passed on, e.g. ToolPropertiesContentAddLine gives ContentAddLine.
			if (e.getActionCommand().startsWith("ToolProperties")) { //$NON-NLS-1$
				editDefaultToolProperties(e.getActionCommand().substring(
						"ToolProperties".length())); //$NON-NLS-1$
			} else {
				
				String cmd = e.getActionCommand();
				// Free text and image keep their own buttons, so only other tools become the
				// remembered content-add command and select the shapes menu. The command is stored
				// before any ToolSticky prefix is stripped, so it keeps that prefix.
				if (!cmd.contains("ContentAddFreeText") && !cmd.contains("ContentAddImage") && toolbarController != null) { //$NON-NLS-1$ //$NON-NLS-2$
					toolbarController.setLastContentAddCommand(cmd);
					getAppSettings().getShapesMenu().setSelected(true);
				}

				// For example, ToolStickyContentAddLine becomes ContentAddLine. The sticky setting
				// follows the current selection state of the sticky note button.
				if (e.getActionCommand().startsWith("ToolSticky")) { //$NON-NLS-1$
					cmd = cmd.replace("ToolSticky", ""); //$NON-NLS-1$ //$NON-NLS-2$
					setStickyTool(e.getActionCommand().substring("ToolSticky".length()), //$NON-NLS-1$
							getDocument().getAnnotationToolbar().getStickyNoteButton().isSelected());
				}
				
				// The document receives the tool name without ContentAdd, e.g. ContentAddPolyline
				// becomes Polyline. The source and event id are kept from the original event.
				getDocument().actionPerformed(
						new ActionEvent(e.getSource(), e.getID(), cmd.replace(
								"ContentAdd", "")));	 //$NON-NLS-1$ //$NON-NLS-2$

				PageView pv = ((PageView) getDocument().getRootPane()
						.getGlassPane());
				// An Actionable tool runs at once rather than waiting for input on the page.
				if (pv.getActiveTool() instanceof Actionable) {
					((Actionable) pv.getActiveTool())
							.perform();
				}

				// This keeps the ribbon in step with the chosen tool. The full ribbon selects the
				// content band button; the compact ribbon selects the first JCommandButton
				// registered under the command. A button already selected is left untouched.
				if (cmd.contains("ContentAddFreeText")) { //$NON-NLS-1$
					if (toolbarController != null
							) {
						if (!getSettingsStore().isCompactRibbon()
								&& !getAppSettings().getTabbedViewHelper()
										.getContentBand().getFreeTextButton().getActionModel().isSelected()) {
							// Select the free text button in the content band.
							getAppSettings().getTabbedViewHelper()
									.getContentBand().getFreeTextButton()
									.getActionModel().setSelected(true);
						} else if (getSettingsStore().isCompactRibbon()
								&& ribbonFrame
										.getTabbedViewHelper().getCommandButtons().get("ContentAddFreeText") != null) { //$NON-NLS-1$
							Iterator<?> iter = ((Vector<?>) ribbonFrame
									.getTabbedViewHelper()
									.getCommandButtons().get("ContentAddFreeText")).iterator(); //$NON-NLS-1$
							while (iter.hasNext()) {
								Object item = iter.next();
								if ((item instanceof JCommandButton)) {
									if (!((JCommandButton) item).getActionModel().isSelected())
										((JCommandButton) item).getActionModel().setSelected(true);
									break;
								}
							}
						}
					}
				}

				if (cmd.contains("ContentAddImage")) { //$NON-NLS-1$
					if (toolbarController != null
							) {
						if (!getSettingsStore().isCompactRibbon()
								&& !getAppSettings().getTabbedViewHelper()
										.getContentBand().getImageButton().getActionModel().isSelected()) {
							// Select the image button in the content band.
							getAppSettings().getTabbedViewHelper()
									.getContentBand().getImageButton()
									.getActionModel().setSelected(true);
						} else if (getSettingsStore().isCompactRibbon()
								&& ribbonFrame
										.getTabbedViewHelper().getCommandButtons().get("ContentAddImage") != null) { //$NON-NLS-1$
							Iterator<?> iter = ((Vector<?>) ribbonFrame
									.getTabbedViewHelper()
									.getCommandButtons().get("ContentAddImage")).iterator(); //$NON-NLS-1$
							while (iter.hasNext()) {
								Object item = iter.next();
								if ((item instanceof JCommandButton)) {
									if (!((JCommandButton) item).getActionModel().isSelected())
										((JCommandButton) item).getActionModel().setSelected(true);
									break;
								}
							}
						}
					}
				}

				// Reselect the content add button
				if (getSettingsStore().isCompactRibbon() && !cmd.contains("ContentAddFreeText") && //$NON-NLS-1$
						!cmd.contains("ContentAddImage") && toolbarController != null) { //$NON-NLS-1$
					if (ribbonFrame.getTabbedViewHelper().getCommandButtons().get("ContentAdd") != null) { //$NON-NLS-1$
						Iterator<?> iter = ((Vector<?>) ribbonFrame.getTabbedViewHelper().getCommandButtons().get("ContentAdd")).iterator(); //$NON-NLS-1$
						// Only the first JCommandButton in the registered list is considered;
						// other entries are skipped.
						while (iter.hasNext()) {
							Object item = iter.next();
							if ((item instanceof JCommandButton)) {
								JCommandButton button = (JCommandButton) item;
								if (!button.getActionModel().isSelected())
									button.getActionModel().setSelected(true);
								break;
							}
						}
					}
				}
			}
		} else if (e.getActionCommand() == "CreateFromFile") { //$NON-NLS-1$
			application.openWithFilters(getDocument(), DocumentImporter.getAllFilters());
		} else if (e.getActionCommand() == "CompareSideBySide") { //$NON-NLS-1$
			compareSideBySide();
		} else if (e.getActionCommand() == "CompareOverlay") { //$NON-NLS-1$
			compareOverlay();
		} else if (e.getActionCommand() == "CompareLayers") { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Vector<PdfDocumentReader> opendocs = new Vector<PdfDocumentReader>();
					for (Integer i : selectedTabs) {
						// The current tab is left out, so it is compared against the other
						// selected tabs. The list is built when the queued task runs, not when the
						// command arrives.
						if (i.intValue() != getAppSettings().getTabPane().getSelectedIndex()) {
							opendocs.add((PdfDocumentReader) ((NotesViewer) getAppSettings().getTabPane().getComponentAt(i.intValue())).getPDFDocument());
						}
					}
					setSelectedTabs(null);
					new LayerComparison(DocumentActions.this, opendocs).show();
				}
			});
		} else if (e.getActionCommand() == "CompareSemanticText") { //$NON-NLS-1$
			compareDocuments();
		} else if (e.getActionCommand()== "CompareSplitView") { //$NON-NLS-1$
			compareCurrentDocument();
		} else if (e.getActionCommand().startsWith("ContentEdit")) { //$NON-NLS-1$
			onContentEditToggled(e);
			int type = 0;
			if (ribbonFrame.getTabbedViewHelper() != null) {
				JCommandPopupMenu p = (JCommandPopupMenu) ribbonFrame.getTabbedViewHelper().getPopupMenus().get("ContentEdit"); //$NON-NLS-1$
				if (p != null) {
					for (Component c : p.getMenuComponents()) {
						if (c instanceof JCommandToggleMenuButton) {
							if (((JCommandToggleMenuButton) c).getActionModel().isSelected()) {
								// Each selected toggle adds the number after ContentEdit in its
								// command to the mask. For example, toggles ContentEdit1 and
								// ContentEdit4 give 5. A suffix that is not an integer throws
								// NumberFormatException.
								type |= Integer.valueOf(((JCommandToggleMenuButton) c).getActionModel().getActionCommand().replace("ContentEdit", "")).intValue(); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				} else {
					// Without the popup, the mode saved at the end of this branch is reused. It
					// must parse as an integer.
					type = Integer.valueOf(getDocumentOptions().getContentEditMode());
				}
				
				((com.solvalio.editor.EditorToolbar) getDocument().getAnnotationToolbar())
						.getContentEditButton().setActionCommand("ContentEdit" + type); //$NON-NLS-1$
				
				((com.solvalio.editor.EditorToolbar) getDocument().getAnnotationToolbar())
						.getContentEditButton().doClick();
				
				getSettingsStore().setRibbonScale(toPermissionIndex(type));
			} else {
				// With no tabbed view helper, ribbonFrame must be a StudioMenuBar. The items on
				// whichever menu fired are copied to their twins on the other menu, so both menus
				// agree before the mask is read.
				if (((JComponent) e.getSource()).getParent().equals(((StudioMenuBar) ribbonFrame).getEditContentButton().getPopupMenu())) {
					((StudioMenuBar) ribbonFrame).getEditContentTextItem().setSelected(((StudioMenuBar) ribbonFrame).getTextToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentImagesItem().setSelected(((StudioMenuBar) ribbonFrame).getImagesToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentPathItem().setSelected(((StudioMenuBar) ribbonFrame).getEditPathToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentShadesItem().setSelected(((StudioMenuBar) ribbonFrame).getEditShadesToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentTextAndImagesItem().setSelected(((StudioMenuBar) ribbonFrame).getEditTextAndImagesToolItem().isSelected());
				} else {
					((StudioMenuBar) ribbonFrame).getTextToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentTextItem().isSelected());
					((StudioMenuBar) ribbonFrame).getImagesToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentImagesItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditPathToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentPathItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditShadesToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentShadesItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditTextAndImagesToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentTextAndImagesItem().isSelected());
				}
				
				// Combine the selected tool items into a bit mask
				type |= ((StudioMenuBar) ribbonFrame).getTextToolItem().isSelected() ? 1 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getImagesToolItem().isSelected() ? 2 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getEditPathToolItem().isSelected() ? 4 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getEditShadesToolItem().isSelected() ? 8 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getEditTextAndImagesToolItem().isSelected() ? 16 : 0;
				
				// The mask bits are 1 text, 2 images, 4 paths, 8 shades and 16 text and images.
				// For example, text plus paths gives 5, and the icon is built for that
				// combination.
				IconFactory imgRizer = new ContentEditIconFactory(16, toPermissionIndex(type));
				getAppSettings().getEditContentButton().setIcon(imgRizer.createIcon(getSettingsStore().getRecentFiles().getIconTheme(getSettingsStore().isFullScreen())));
				
				// The button is selected through its group only when it is not already selected.
				if (!getAppSettings().getEditContentButton().isSelected()) {
					getDocument().getToolButtonGroup().setSelected(getAppSettings().getEditContentButton().getModel(), true);
				}
				
				getAppSettings().getEditContentButton().setActionCommand("ContentEdit" + type); //$NON-NLS-1$
				// The document acts on the combined command, e.g. ContentEdit5.
				getDocument().actionPerformed(new ActionEvent(e.getSource(), e.getID(), "ContentEdit" + type)); //$NON-NLS-1$
			}
			
			
			// The mask is stored as a decimal string, e.g. "5", and read back as the fallback
			// above.
			getDocumentOptions().setContentEditMode(String.valueOf(type));
		} else if (e.getActionCommand() == "Redaction") { //$NON-NLS-1$
			((com.solvalio.editor.EditorToolbar) getDocument().getAnnotationToolbar()).getRedactionButton().doClick();
		} else if (e.getActionCommand() == "ApplyAllRedactions") { //$NON-NLS-1$
			new Thread(new Runnable() {
				@Override
				public void run() {
					applyRedactions(true);
				}
			}).start();
		} else if (e.getActionCommand() == "WatermarkRemove") { //$NON-NLS-1$
			removeWatermarks();
		} else if (e.getActionCommand() == "HeaderRemove") { //$NON-NLS-1$
			removeHeaders();
		} else if (e.getActionCommand() == READ_CURRENT_PAGE) {
			applyRecognizedText();
		} else if (e.getActionCommand() == "Templates") { //$NON-NLS-1$
			promptAndSave();
		} else if (e.getActionCommand().startsWith("FixScan")) { //$NON-NLS-1$
			// The exact command FixScan runs with no profile. Otherwise FixScanCustom is removed
			// and the rest names the profile, e.g. FixScanCustomDeskew looks up Deskew.
			runFixScan(e.getActionCommand() == "FixScan" ? null //$NON-NLS-1$
					: FixScanProfiles.get(e
							.getActionCommand().replace("FixScanCustom", "")));//$NON-NLS-1$ //$NON-NLS-2$
		} else if (e.getActionCommand() == "cmdOpenImage") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getImageFilters(true), DocumentImporter.getImageFilters(true)[0]);
		} else if (e.getActionCommand() == "cmdOpenOffice") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOfficeFilters(), DocumentImporter.getOfficeFilters()[1]);
		} else if (e.getActionCommand() == "cmdOpenWord") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[2]);
		} else if (e.getActionCommand() == "cmdOpenExcel") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[3]);
		} else if (e.getActionCommand() == "cmdOpenPowerPoint") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[4]);
		} else if (e.getActionCommand().equals("Audit")) { //$NON-NLS-1$
			PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
			if (doc == null) {
				showNoDocumentOpen();
				return;
			}

			DocumentSource ds = doc.getPDFSource();
			// Audit needs an open document with no unsaved changes whose source is not an
			// UnsavedSource.
			if (doc.hasUnsavedChanges() || (ds instanceof UnsavedSource)) {
				MessageDialog
						.showWarning(ribbonFrame, LabelBundle.lookup.getString("SaveBeforeOptimizing")); //$NON-NLS-1$
				return;
			}

			new AuditWorker(ribbonFrame, doc).execute();
		} else if (e.getActionCommand() == "TagArtifact") { //$NON-NLS-1$
			try {
				com.solvalio.editor.TagEditor.forDocument((DocumentFrame)getDocument()).tagSelection("Artifact"); //$NON-NLS-1$
				((TagPanel) getDocument().getTagsPanel()).onSelectionChanged();
			} catch (PDFException ex) {
				reportError(ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == "AnonymizeAnnots") { //$NON-NLS-1$
			anonymizeComments();
		} else if (e.getActionCommand().startsWith("CreateTOC")) { //$NON-NLS-1$
			// For example, CreateTOCHeadings passes Headings, and the bare command CreateTOC
			// passes null.
			buildTableOfContents(e.getActionCommand().length() > "CreateTOC".length() ? e.getActionCommand().substring("CreateTOC".length()) : null); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (e.getActionCommand().startsWith("XodoSign")) { //$NON-NLS-1$
			// Logout is matched with ==. Any other command with this prefix needs an open document
			// with no unsaved changes and a saved source, and is passed whole to SignHelper.run.
			if (e.getActionCommand() == "XodoSignLogout") { //$NON-NLS-1$
				SignHelper.logout();
				getSettingsStore().saveCurrentDocument();
			} else {
				if (getDocument().getPDFDocument() == null) {
					showNoDocumentOpen();
					return;
				}

				if (((PdfDocumentReader) getDocument().getPDFDocument()).hasUnsavedChanges() || getDocument().getPDFDocument().getPDFSource() instanceof UnsavedSource) {
					MessageDialog
							.showWarning(getDocument(), LabelBundle.lookup.getString("SaveBefore")); //$NON-NLS-1$
					return;
				}

				SignHelper sh = new SignHelper(this);
				sh.run(e.getActionCommand());
			}
		} else {
			// Commands not matched above are handled by the superclass.
			super.actionPerformed(e);
		}
	}

}
