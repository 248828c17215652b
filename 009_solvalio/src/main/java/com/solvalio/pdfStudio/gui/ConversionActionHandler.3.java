package com.solvalio.pdfStudio.gui;

import com.solvalio.contentedit.ContentEditPane;
import com.solvalio.contentedit.ContentEditTools;
import com.solvalio.contentedit.PaneOperations;
import com.solvalio.contentedit.color.ColorProfileListener;
import com.solvalio.contentedit.color.outputs.OutputIntents;
import com.solvalio.document.DocumentSource;
import com.solvalio.logging.ErrorLog;
import com.solvalio.org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.comments.export.CommentExport;
import com.solvalio.pdf.common.Dialogs;
import com.solvalio.pdf.common.FileNameUtil;
import com.solvalio.pdf.common.PaneProperties;
import com.solvalio.pdf.common.PermissionCheck;
import com.solvalio.pdf.common.ProgressMonitor;
import com.solvalio.pdf.common.ViewState;
import com.solvalio.pdf.common.labels.LabelResources;
import com.solvalio.pdf.dialogs.CheckBoxMessage;
import com.solvalio.pdf.dialogs.DialogHost;
import com.solvalio.pdf.events.PdfEventListener;
import com.solvalio.pdf.source.MemorySource;
import com.solvalio.pdf.source.PdfSource;
import com.solvalio.pdfStudio.actions.StampAction;
import com.solvalio.pdfStudio.compare.LayerComparison;
import com.solvalio.pdfStudio.forms.FormEditor;
import com.solvalio.pdfStudio.gui.ribbon.RibbonCommands;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.optimize.AuditTask;
import com.solvalio.pdfStudio.optimize.OptimizeProfile;
import com.solvalio.pdfStudio.optimize.OptimizeProfiles;
import com.solvalio.pdfStudio.profiles.StampProfile;
import com.solvalio.pdfStudio.profiles.TaskProfile;
import com.solvalio.pdfStudio.sources.TemporaryPdfSource;
import com.solvalio.pdfStudio.tags.TagsPanel;
import com.solvalio.pdfStudio.util.CancelledException;
import com.solvalio.pdfStudio.util.ErrorReporter;
import com.solvalio.pdfStudio.util.FileFilters;
import com.solvalio.pdfStudio.util.StampDefinition;
import com.solvalio.pdfStudio.util.messages.MessageLookup;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.preflight.profiles.PdfA1aProfile;
import com.solvalio.preflight.profiles.PdfA1bProfile;
import com.solvalio.preflight.profiles.PdfA2bProfile;
import com.solvalio.preflight.profiles.PdfA2uProfile;
import com.solvalio.preflight.profiles.PdfA3bProfile;
import com.solvalio.preflight.profiles.PdfUaProfile;
import com.solvalio.preflight.profiles.PdfX1a2001Profile;
import com.solvalio.preflight.profiles.PdfX1a2003Profile;
import com.solvalio.preflight.profiles.PdfX32002Profile;
import com.solvalio.preflight.profiles.PdfX32003Profile;
import com.solvalio.preflight.profiles.ZugferdProfile;
import com.solvalio.jb.icons.IconBase;
import com.solvalio.viewer.EditingPdfPane;
import com.solvalio.viewer.MenuSyncPane;
import com.solvalio.viewer.PaneListener;
import com.solvalio.viewer.PdfPane;
import com.solvalio.viewer.io.annots.AnnotationFileExporter;
import com.solvalio.viewer.listeners.ViewListener;
import com.solvalio.viewer.resources.strings.UiStrings;
import com.solvalio.viewer.tools.AttachmentToolMenu;

import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Central dispatcher for action commands from menus, toolbars and the ribbon. The branches are
 * tested in order and the first match wins, and any command that matches none is passed on to
 * PageTabs.
 */
public class ConversionActionHandler extends PageTabs implements PaneListener, DropTargetListener, PropertyChangeListener, MouseListener, TaskHost, ViewListener, DialogHost, PdfEventListener, ColorProfileListener, AppContext {
	/**
	 * This value must stay identical to the command string compared in actionPerformed.
	 */
	public final static String BATCH_FLATTEN_FIELDS = "BatchFlattenFields"; //$NON-NLS-1$
	public static final String FLATTEN_ANNOTS_MENU = "FlattenAnnotsMenu"; //$NON-NLS-1$
	public static final String CROP_PAGES_COMMAND = "CropPages"; //$NON-NLS-1$
	/**
	 * Compared directly in actionPerformed, so changing this value changes which button triggers
	 * sanitizing.
	 */
	public final static String SANITIZE_COMMAND = "Sanitize"; //$NON-NLS-1$

	/**
	 * When non-null, its panel is added to every document pane installed by installDocumentUi.
	 */
	private FormEditor formEditor;

	/**
	 * Initializes the document pane and updates tools.
	 */
	@Override
	public void installDocumentUi(PdfPane doc) {
		// The base pane setup runs first, and the studio-specific tools, panels and listeners
		// below are added on top of it.
		super.installDocumentUi(doc);
		((EditingPdfPane) doc).setStudioHandler(this);
		((EditingPdfPane) doc).getContentEditOptions().applySettings(doc.getAnnotationManager().getContentEditSettings());
		// Clicks on these two buttons are delivered to this handler's actionPerformed.
		doc.getAnnotationTools().getToolPropertiesButton().addActionListener(this);
		doc.getAnnotationTools().getStickyButton().addActionListener(this);

		// The frame's default and attach-file buttons join the pane's tool group, so selecting one
		// of them clears any other selected tool in that pane.
		doc.getToolGroup().add(getMainFrame().getDefaultToolButton());
		doc.getToolGroup().add(getMainFrame().getAttachFileAnnotButton());

		// New panes take the page layout and render mode from the stored viewer settings.
		doc.setPageLayout(getViewerSettings().getPageLayout());
		PaneProperties.setRenderMode(doc, getViewerSettings().getRenderMode());

		((ContentEditPane) doc).setEditHandler(this);
		((ContentEditPane) doc).setColorHandler(this);

		PaneProperties.setEditingEnabled(doc, Boolean.valueOf(true));
		
		// The form editor panel is added only when a form editor exists. It becomes the active
		// panel only when no panel is current, so a panel the user already has open is not
		// replaced.
		if (formEditor != null) {			
			doc.getSidePanels().addPanel(formEditor.getPanel());
			
			if (getCurrentPanel() == null) {
				doc.setActivePanel(formEditor.getPanel());
			}
		}
		
		((EditingPdfPane) doc).getMenuManager().getPanelsMenu().getPopupMenu().addSeparator();
		((EditingPdfPane) doc).getMenuManager().getPanelsMenu().getPopupMenu().add(((ExtendedPdfFrame) frame).getPanelMenuItem());
		
		((EditingPdfPane) doc).getContentEditOptions().resetTools();
		((EditingPdfPane) doc).getContentEditOptions().setToolSize(getViewerSettings().getToolSize());

		((EditingPdfPane) doc).getContentEditOptions().addPropertyChangeListener("ToolSizeProperty", this); //$NON-NLS-1$
		
		// Make sure we set the visibility of measurement menu items to match the viewer option.
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureDistanceItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasurePerimeterItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureAreaItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getCalibrateItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureSeparator().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getDistanceSettingsItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getPerimeterSettingsItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getAreaSettingsItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureMenu().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureToolsItem().setVisible(getViewerSettings().isShowMeasurementTools());
	}

	/**
	 * Copies the pane's view and tools toggle states onto the main frame's toggles, so both stay
	 * consistent when switching documents.
	 */
	@Override
	protected void syncSelectionState(PdfPane doc) {
		super.syncSelectionState(doc);

		getMainFrame().getViewToggle().setSelected(((MenuSyncPane) doc).getViewMenu().getViewToggleItem().isSelected());
		// The tools toggle item can be null, so it is only synced when present. The view toggle
		// item is read without a check.
		if (((MenuSyncPane) doc).getToolsMenu().getToolsToggleItem() != null) {			
			getMainFrame().getToolsToggle().setSelected(((MenuSyncPane) doc).getToolsMenu().getToolsToggleItem().isSelected());
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The pro-feature notice is shown before dispatching, but it never blocks the command: the
		// dialog has a single Continue option and execution falls through to the branches below.
		if(getViewerSettings().isProNoticeEnabled() && RibbonCommands.isUserCommand(ae.getActionCommand())) {
			CheckBoxMessage dlg = new CheckBoxMessage(MessageLookup.get("ProFeature") +  //$NON-NLS-1$
					"\n\n<a href=\"" + ProUpgradePrompt.compareUrl + "\">" + MessageLookup.get("WhatsTheDifference") + "</a>\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The checkbox starts checked, so the notice keeps appearing unless the user unchecks
			// it.
			dlg.getCheckBox().setSelected(true);
			
			Dialogs.showOptionDialog(getActivePane(), dlg, new String[] {LabelResources.get("Continue")}, 0, null, 1); //$NON-NLS-1$

			// The checkbox state becomes the new setting. Unchecking it suppresses the notice for
			// later commands.
			getViewerSettings().setProNoticeEnabled(dlg.isCheckBoxSelected());
		}

		// Order matters where prefixes overlap. Exact commands such as "RubberStamp" and
		// "ContentEdit18" are tested before the startsWith branches for the same prefix, which
		// would otherwise capture them.
		if(ae.getActionCommand() == "BatchHeader") { //$NON-NLS-1$
			batchAddHeader();
		} else if(ae.getActionCommand() == "BatchWatermark") { //$NON-NLS-1$
			batchAddWatermark();
		} else if(ae.getActionCommand() == "BatchPreflight") { //$NON-NLS-1$
			batchPreflight();
		} else if(ae.getActionCommand() == "PrintBatch") { //$NON-NLS-1$
			batchPrint();
		} else if(ae.getActionCommand() == "ImageBatch") { //$NON-NLS-1$
			batchConvertToImages();
		}else if(ae.getActionCommand().equals("RasterizeBatch")){ //$NON-NLS-1$
			new RasterizeBatch().start(this);
		} else if(ae.getActionCommand() == "SecureBatch") { //$NON-NLS-1$
			batchSecure();
		} else if(ae.getActionCommand() == "ExtractBatch") { //$NON-NLS-1$
			batchExtract();
		} else if(ae.getActionCommand() == "CreateNew") { //$NON-NLS-1$
			getDocumentView().createNewDocument(getActivePane(), null);
		} else if(ae.getActionCommand() == "Save") { //$NON-NLS-1$

			// When the save action is disabled, Save falls back to Save As.
			if(frame.getSaveAction().isEnabled()) {
				// Pending pane and ribbon edits are committed before saving so that in-progress
				// edits are included in the saved file.
				getActivePane().commitPendingEdits();
				// ribbonController is null when the ribbon UI is not in use.
				if (ribbonController != null && getActivePane().getDocument() != null) {
					ribbonController.commitEdits();
				}
				DocumentSource docs = (DocumentSource) getActivePane().getDocument();
				// Documents backed by a temporary source are saved through the ribbon controller
				// instead of the pane's own save.
				if(docs != null && docs.getPDFSource() instanceof TemporaryPdfSource) {
					try {
						ribbonController.saveDocument(docs);
					} catch (CancelledException e) {
						// cancelled, nothing to report
					} catch (Exception e) {
						ErrorLog.log(e);
						showError(e.getMessage(), e);
					}
				} else {
					// The pane save is queued on the event dispatch thread rather than run inside
					// this handler.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							getActivePane().save();
						}
					});
				}
			} else {
				saveAs();
			}
		} else if(ae.getActionCommand() == "SaveAs") { //$NON-NLS-1$
			saveAs();
		} else if (ae.getActionCommand() == "ReduceFileSize") { //$NON-NLS-1$
			reduceFileSize();
		} else if(ae.getActionCommand() == "SaveAsLinearized") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsLinearized(null);
		} else if(ae.getActionCommand() == "SaveAsPDFA1B") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsPdfA1b();
		} else if(ae.getActionCommand() == "SaveAsPDFA2B") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsPdfA2b();
		} else if(ae.getActionCommand() == "SaveAsPDFA3B") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsPdfA3b();
		} else if(ae.getActionCommand() == "SaveAsSVG") { //$NON-NLS-1$
			saveAsSvg();
		} else if(ae.getActionCommand() == "SaveAsWord") { //$NON-NLS-1$
			saveAsWord();
		} else if(ae.getActionCommand() == "Revert") { //$NON-NLS-1$
			DocumentSource docs = (DocumentSource) getActivePane().getDocument();
			if(docs != null && docs.getPDFSource() instanceof TemporaryPdfSource) {
				// The current view state is stored on the pane under ViewState.PROPERTY_KEY before
				// the temporary source is reverted.
				getActivePane().putClientProperty(ViewState.PROPERTY_KEY, ViewState.capture(getActivePane()));
				ribbonController.revertDocument((TemporaryPdfSource) docs.getPDFSource());
			} else {
				getActivePane().revert();
			}
		} else if(ae.getActionCommand() == "ExtractText") { //$NON-NLS-1$
			try {
				extractText();
			} catch (PDFPermissionException e) {
				showError(null, e);
			}
		} else if(ae.getActionCommand() == "PerformOCR") { //$NON-NLS-1$
			try {
				performOcr();
			} catch (PDFPermissionException e) {
				showError(null, e);
			}
		} else if (ae.getActionCommand() == SANITIZE_COMMAND){
			// Runs off the event dispatch thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					sanitize();
				}
			}).start();
		} else if(ae.getActionCommand() == "ImportImages") { //$NON-NLS-1$
			importImages();
		} else if(ae.getActionCommand() == "ExportImagesJPEG") { //$NON-NLS-1$
			exportImagesJpeg();
		} else if(ae.getActionCommand() == "ExportImagesTIFF") { //$NON-NLS-1$
			exportImagesTiff();
		} else if(ae.getActionCommand() == "ExportImagesPNG") { //$NON-NLS-1$
			exportImagesPng();
		} else if(ae.getActionCommand() == "ExportImagesGIF") { //$NON-NLS-1$
			exportImagesGif();
		} else if(ae.getActionCommand() == "RasterizePDF") { //$NON-NLS-1$
			rasterize();
		} else if(ae.getActionCommand() == "ExportAllImages") { //$NON-NLS-1$
			exportAllImages();
		} else if(ae.getActionCommand() == "ImportFormFDF" || //$NON-NLS-1$
				ae.getActionCommand() == "ImportFormXFDF" || ae.getActionCommand() == "ImportFormXDP") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			importFormData(ae.getActionCommand());
		} else if(ae.getActionCommand() == "ExportFormFDF" || ae.getActionCommand() == "ExportFormXFDF" || //$NON-NLS-1$ //$NON-NLS-2$
				ae.getActionCommand() == "ExportFormXDP" || ae.getActionCommand() == "ExportFormXML" || //$NON-NLS-1$ //$NON-NLS-2$
				ae.getActionCommand() == "ExportFormCSV" || ae.getActionCommand() == "ExportFormText") { //$NON-NLS-1$ //$NON-NLS-2$
			exportFormData(ae.getActionCommand());
		} else if(ae.getActionCommand() == "ExportAnnotsFDF") { //$NON-NLS-1$
			((AnnotationFileExporter) getActivePane().getAnnotationManager()).exportFdf();
		} else if(ae.getActionCommand() == "ExportAnnotsXFDF") { //$NON-NLS-1$
			((AnnotationFileExporter) getActivePane().getAnnotationManager()).exportXfdf();
		} else if(ae.getActionCommand() == "ExportAnnotsText") { //$NON-NLS-1$
			CommentExport.exportText(getActivePane());
		} else if(ae.getActionCommand() == "ExportAnnotsXML") { //$NON-NLS-1$
			CommentExport.exportXml(getActivePane());
		} else if(ae.getActionCommand() == "ExportAnnotsCSV") { //$NON-NLS-1$
			CommentExport.exportCsv(getActivePane());
		} else if(ae.getActionCommand() == "ExportAnnotsPDF") { //$NON-NLS-1$
			if (getActivePane().getDocument() != null) {
				try {
					// The default file name is the document's base name plus " Comments.pdf". For
					// example, "Report" becomes "Report Comments.pdf".
					String fileName = FileNameUtil.getBaseName(getActivePane().getDocument()) + " Comments";
					File pdfFile = FileNameUtil.chooseSaveFile(getActivePane(), fileName + ".pdf", true, FileNameUtil.SAVE_MODE, new String[] {"pdf"}, "pdf");
					// A null file means the chooser was cancelled, and nothing is written.
					if (pdfFile != null) {
						// The comment pages go into a new, separate document. The active document
						// is only read.
						DocumentSource docSrc = StudioApplication.createDocument();
						CommentPageWriter.writeCommentPages(getActivePane().getAnnotationManager().getAnnotations(), docSrc, 792, 612);
						docSrc.saveTo(pdfFile.getAbsolutePath());
					}
				} catch (Exception e) {
					ErrorLog.log(e);
					Dialogs.showErrorDialog(getActivePane(), LabelResources.get("ExportComments"), e.getMessage(), e); //$NON-NLS-1$
				}
			} else {
				// Exporting comments to PDF requires an open document.
				Dialogs.showMessageDialog(getActivePane(), LabelResources.get("NoDocumentOpen")); //$NON-NLS-1$
			}
		} else if(ae.getActionCommand() == "ExportHighlightedText") { //$NON-NLS-1$
			CommentExport.exportHighlightedText(getActivePane());
		} else if(ae.getActionCommand() == "ImportAnnotsFDF" || ae.getActionCommand() == "ImportAnnotsXFDF" || //$NON-NLS-1$ //$NON-NLS-2$
				ae.getActionCommand() == "ImportAnnotsPDF") { //$NON-NLS-1$
			importAnnotations(ae.getActionCommand());
		} else if(ae.getActionCommand() == "FlattenFields") { //$NON-NLS-1$
			flattenFields();
		} else if(ae.getActionCommand() == "SetCalcOrder") { //$NON-NLS-1$
			setCalculationOrder();
		} else if (ae.getActionCommand() == "EditFields") { //$NON-NLS-1$
			// In the ribbon UI, editing fields means switching to the Forms task, and nothing
			// happens when no document is open. Without the ribbon, editFields() is called
			// directly.
			if (ribbonController != null) {
				if (getActivePane().getDocument() != null) {
					if (frame.getRibbon().getSelectedTask() != frame.getRibbonTasks().getFormsTask().getTask()) {
						frame.getRibbon().setSelectedTask(frame.getRibbonTasks().getFormsTask().getTask());
					}
				}
			} else {
				editFields();
			}
		} else if(ae.getActionCommand() == "CloseFormEditing") { //$NON-NLS-1$
			// The ribbon leaves the Forms or Form Options task for Home before form editing is
			// closed. closeFormEditing() runs in both UIs.
			if (ribbonController != null) {
				if ((frame.getRibbon().getSelectedTask() == frame.getRibbonTasks().getFormsTask().getTask())
						|| (frame.getRibbon().getSelectedTask() == frame.getRibbonTasks().getFormOptionsTask().getTask())) {
					frame.getRibbon().setSelectedTask(frame.getRibbonTasks().getHomeTask().getTask());
				}
			}
			closeFormEditing();
		} else if (ae.getActionCommand() == "ShowTabNumbers") { //$NON-NLS-1$
			showTabNumbers();
		} else if (ae.getActionCommand() == "FlattenAnnots") { //$NON-NLS-1$
			flattenAnnotations();
		} else if (ae.getActionCommand() == "FlattenPageAnnots") { //$NON-NLS-1$
			flattenPageAnnotations();
		} else if (ae.getActionCommand() == "License") { //$NON-NLS-1$
			// Demo builds show the license dialog. Other builds show the installed license.
			if(StudioApplication.isDemo()) {
				(new LicenseDialog(getDocumentView(), getMainFrame())).display();
			} else {
				getDocumentView().showLicense(frame);
			}
		} else if (ae.getActionCommand() == "RemoveDemoWatermark") { //$NON-NLS-1$
			if(StudioApplication.isDemo()) {
				Dialogs.showInfoDialog(getMainFrame(), MessageLookup.get("DemoBuy")); //$NON-NLS-1$
			} else {
				getDocumentView().removeDemoWatermark(getMainFrame(), true, false);
			}
		} else if (ae.getActionCommand() == "RemoveDemoWatermarkBatch") { //$NON-NLS-1$
			if(StudioApplication.isDemo()) {
				Dialogs.showInfoDialog(getMainFrame(), MessageLookup.get("DemoBuy")); //$NON-NLS-1$
			} else {
				new DemoWatermarkRemover().removeFromFiles(this, getMainFrame());
			}
		} else if(ae.getActionCommand() == "AddBlankPage") { //$NON-NLS-1$

			try {
				addBlankPage();
			} catch (PDFException e) {
				showError(MessageLookup.get("NewDocument"), e); //$NON-NLS-1$
			}

		} else if(ae.getActionCommand() == "InsertPages") { //$NON-NLS-1$
			insertPages();

		} else if(ae.getActionCommand() == "AppendSingleDocument") { //$NON-NLS-1$
			appendDocument();
		} else if(ae.getActionCommand() == "BatchMerge") { //$NON-NLS-1$
			// The source of a merge command must be a Component, because its name is passed along
			// to batchMerge.
			batchMerge(true, ((Component) ae.getSource()).getName());
		} else if(ae.getActionCommand() == "BatchMergeOpen") { //$NON-NLS-1$
			batchMerge(false, ((Component) ae.getSource()).getName());
		} else if(ae.getActionCommand() == "BatchMergeAppend") { //$NON-NLS-1$
			batchMergeAppend();
		} else if(ae.getActionCommand() == "BatchConvert") { //$NON-NLS-1$
			batchConvert();
		} else if(ae.getActionCommand() == "BatchCrop") { //$NON-NLS-1$
			batchCrop();
		} else if(ae.getActionCommand() == "BatchResize") { //$NON-NLS-1$
			batchResize();
		} else if(ae.getActionCommand() == "BatchSplit") { //$NON-NLS-1$
			batchSplit();
		} else if(ae.getActionCommand() == "BatchInitialView") {//$NON-NLS-1$
			batchInitialView();
		} else if(ae.getActionCommand() == "BatchOCR") {//$NON-NLS-1$
			batchOcr();
		} else if(ae.getActionCommand() == "BatchPDFA") {//$NON-NLS-1$
			batchPdfA();
		} else if(ae.getActionCommand() == "BatchSVG") {//$NON-NLS-1$
			batchSvg();
		} else if(ae.getActionCommand() == "BatchExportForm") {//$NON-NLS-1$
			batchExportForm();
		}	else if(ae.getActionCommand().equals("BatchOptimize")) {//$NON-NLS-1$
			batchOptimize();
		}else if(ae.getActionCommand().equals("BatchDeletePages")) {//$NON-NLS-1$
			new DeletePagesBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchRotatePages")) {//$NON-NLS-1$
			new RotatePagesBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchDeleteComments")) {//$NON-NLS-1$
			new DeleteCommentsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchFlattenComments")) {//$NON-NLS-1$
			new FlattenCommentsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchExportComments")) {//$NON-NLS-1$
			new ExportCommentsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchFlattenFields")) {//$NON-NLS-1$
			new FlattenFieldsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchResetFields")) {//$NON-NLS-1$
			new ResetFieldsBatch().start(this);
		}else if(ae.getActionCommand() == "SplitDocument") {//$NON-NLS-1$
			splitDocument();
		}else if(ae.getActionCommand() == "AutoCreateBookmark") {//$NON-NLS-1$
			autoCreateBookmarks();
		}else if(ae.getActionCommand() == "CreateBookmark") {//$NON-NLS-1$
			createBookmark();
		} else if(ae.getActionCommand() == "ExtractPages") {//$NON-NLS-1$
			extractPages();
		} else if(ae.getActionCommand() == "DeletePages") {//$NON-NLS-1$
			deletePages();
		} else if(ae.getActionCommand() == "RotatePages") {//$NON-NLS-1$
			rotatePages();
		} else if(ae.getActionCommand() == "ReversePages") {//$NON-NLS-1$
			reversePages();
		} else if(ae.getActionCommand() == CROP_PAGES_COMMAND) {
			cropPages();
		} else if(ae.getActionCommand() == "ResizePage") {//$NON-NLS-1$
			resizePages();
		} else if(ae.getActionCommand() == "Imposition") {//$NON-NLS-1$
			impose(null);
		} else if(ae.getActionCommand().startsWith("ImpositionProfile")) {//$NON-NLS-1$
			// The text after the prefix is the profile name. For example,
			// "ImpositionProfileBooklet" looks up "Booklet".
			impose(ImpositionProfiles.forName(ae.getActionCommand().substring("ImpositionProfile".length())));//$NON-NLS-1$
		} else if(ae.getActionCommand() == "LabelPages") {//$NON-NLS-1$
			labelPages();
		} else if(ae.getActionCommand() == "ReplacePages") {//$NON-NLS-1$
			replacePages();
		} else if(ae.getActionCommand() == "Security") {//$NON-NLS-1$
			showSecurity();
		} else if(ae.getActionCommand() == "ScanTwain") { //$NON-NLS-1$
			// Each explicit scan command also stores its method as the default used by
			// "ScanDefault". Note that "ScanDaemon" and "ScanDirect" store the ids
			// "ScanSaneDaemon" and "ScanSaneJNI", not the command names.
			getDocumentView().getStudioSettings().setScanMethod("ScanTwain"); //$NON-NLS-1$
			scan("ScanTwain", null); //$NON-NLS-1$
		} else if(ae.getActionCommand() == "ScanWIAICA") { //$NON-NLS-1$
			getDocumentView().getStudioSettings().setScanMethod("ScanWIAICA"); //$NON-NLS-1$
			scan("ScanWIAICA", null); //$NON-NLS-1$
		} else if(ae.getActionCommand() == "ScanDaemon") { //$NON-NLS-1$
			getDocumentView().getStudioSettings().setScanMethod("ScanSaneDaemon"); //$NON-NLS-1$
			scan("ScanSaneDaemon", null); //$NON-NLS-1$
		} else if(ae.getActionCommand() == "ScanDirect") { //$NON-NLS-1$
			getDocumentView().getStudioSettings().setScanMethod("ScanSaneJNI"); //$NON-NLS-1$
			scan("ScanSaneJNI", null); //$NON-NLS-1$
		} else if (ae.getActionCommand() == "ScanProfile") { //$NON-NLS-1$
			// The scan profile is carried as the "ScanProfile" client property of the source
			// component. The command is ignored if that property is absent or of another type.
			if (ae.getSource() instanceof JComponent) {
				Object clientProperty = ((JComponent) ae.getSource()).getClientProperty("ScanProfile"); //$NON-NLS-1$
				if (clientProperty instanceof ScanProfile) {
					scan(null, (ScanProfile) clientProperty);
				}
			}
		} else if(ae.getActionCommand() == "ScanDefault") { //$NON-NLS-1$
			// Reuses whichever scan method was last stored by one of the explicit scan commands.
			scan(getDocumentView().getStudioSettings().getScanMethod(), null);
		} else if (ae.getActionCommand() == "CropPage") { //$NON-NLS-1$
			cropPage();
		} else if(ae.getActionCommand().equals("AttachFileAnnot")) { //$NON-NLS-1$
			getMainFrame().getAttachFileAnnotButton().setSelected(true);
			AttachmentToolMenu mm = (AttachmentToolMenu) getActivePane().getAnnotationTools().getAttachmentMenu();
			// The second entry of the attachment popup is clicked only when the popup has at least
			// two components and that entry is a JMenuItem.
			if (mm.getPopup().getComponentCount() > 1 && mm.getPopup().getComponent(1) instanceof JMenuItem) {
				((JMenuItem) mm.getPopup().getComponent(1)).doClick();
			}
			updateMenuButton(getMainFrame().getAttachMenuButton(), getMainFrame().getAttachFileAnnotButton());
		} else if(ae.getActionCommand().equals("AttachFile")) { //$NON-NLS-1$
			getActivePane().actionPerformed(ae);
			updateMenuButton(getMainFrame().getAttachMenuButton(), getMainFrame().getAttachFileButton());
		} else if(ae.getActionCommand().equals("Distance")) { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getDistanceTool().doClick();
			updateMenuButton(getMainFrame().getMeasureMenuButton(), getActivePane().getAnnotationTools().getDistanceTool());
		} else if(ae.getActionCommand().equals("Perimeter")) { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getPerimeterTool().doClick();
			updateMenuButton(getMainFrame().getMeasureMenuButton(), getActivePane().getAnnotationTools().getPerimeterTool());
		} else if(ae.getActionCommand() == "Area") { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getAreaTool().doClick();
			updateMenuButton(getMainFrame().getMeasureMenuButton(), getActivePane().getAnnotationTools().getAreaTool());
		}else if(ae.getActionCommand() == "CalibrateScale") { //$NON-NLS-1$
			getActivePane().calibrateScale();
		}else if(ae.getActionCommand().equals("Sound")) { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getSoundTool().doClick();
			updateMenuButton(getMainFrame().getAttachMenuButton(), getActivePane().getAnnotationTools().getSoundTool());
		}else if(ae.getActionCommand().equals("Image")) { //$NON-NLS-1$
			// The image tool needs an open document. Without one, a message is shown and the menu
			// button is left unchanged.
			if (getActivePane().getDocument() == null) {
				showNoDocumentMessage();
				return;
			}
			getActivePane().getAnnotationTools().getImageTool().doClick();
			updateMenuButton(getMainFrame().getAttachMenuButton(), getActivePane().getAnnotationTools().getImageTool());
		} else if(ae.getActionCommand().equals("Link")) { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getLinkTool().doClick();
			updateMenuButton(getMainFrame().getAttachMenuButton(), getActivePane().getAnnotationTools().getLinkTool());
		} else if(ae.getActionCommand() == "AutoCreateLink") { //$NON-NLS-1$
			new AutoLinkCreator(this).open();
		} else if(ae.getActionCommand() == "RemoveAllLinks") { //$NON-NLS-1$
			removeAllLinks();
		} else if (ae.getActionCommand() == "RubberStamp") { //$NON-NLS-1$
			// With no stamp used yet, the stamp menu is opened so the user can choose one.
			// Otherwise the last stamp is reapplied.
			if (getViewerSettings().getLastStamp() == null) {
				getMainFrame().getStampButton().doClickOnMenu();
			} else {
				selectStamp(getViewerSettings().getLastStamp());
			}
		} else if (ae.getActionCommand().startsWith("RubberStamp")) { //$NON-NLS-1$
			// The prefix is swapped for "Stamp" before the event is forwarded to the pane. For
			// example, "RubberStampApproved" reaches the pane as "StampApproved".
			String stampName = ae.getActionCommand().substring("RubberStamp".length()); //$NON-NLS-1$

			getActivePane().actionPerformed(new ActionEvent(ae.getSource(),
					ae.getID(), "Stamp" + stampName)); //$NON-NLS-1$
			

			// The stamp button keeps the full command, so its next click repeats this same stamp
			// through this branch.
			getMainFrame().getStampButton().setActionCommand(ae.getActionCommand());
		} else if (ae.getActionCommand() == "CreateTextStamp") { //$NON-NLS-1$
			createStamp(new TextStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreateImageStamp") { //$NON-NLS-1$
			createStamp(new ImageStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreateCustomStamp") { //$NON-NLS-1$
			createStamp(new CustomStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreatePDFStamp") { //$NON-NLS-1$
			createStamp(new PdfStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreateSignatureStamp") { //$NON-NLS-1$
			createStamp(new SignatureStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "ManageStamps") { //$NON-NLS-1$
			manageStamps();
		} else if (ae.getActionCommand() == "ManageSignatureStamps") { //$NON-NLS-1$
			manageSignatureStamps();
		} else if (ae.getActionCommand().startsWith("CustomStamp")) { //$NON-NLS-1$
			// The stamp is resolved in this order: the source's "RubberStampList" client property,
			// then the default stamp when the source is not a menu item, then the StampAction of
			// the menu item. The source must be a JComponent.
			StampDefinition clientProperty = (StampDefinition) ((JComponent) ae.getSource()).getClientProperty("RubberStampList"); //$NON-NLS-1$
			selectStamp(clientProperty != null ? clientProperty : 
				!(ae.getSource() instanceof JMenuItem) ? getViewerSettings().getDefaultStamp() : ((StampAction) ((JMenuItem) ae.getSource()).getAction()).getStamp());
		} else if (ae.getActionCommand().startsWith("CustomHeader")) { //$NON-NLS-1$
			
			// The modify permission is checked first. If it is denied, no profile is looked up or
			// applied.
			if(!PermissionCheck.checkCanModify(getActivePane().getDocument(), frame)) {
				return;
			}
			
			String headerName = ae.getActionCommand().substring("CustomHeader".length()); //$NON-NLS-1$
			
			final TaskProfile headerStamp = getViewerSettings().getHeaderProfile(headerName);
			if(headerStamp != null) {
				// The profile is applied on a separate thread with a cancellable progress monitor,
				// so the event dispatch thread is not blocked. Header profiles are cast to
				// StampProfile to get the title.
				new Thread() {
					
					public void run() {
						applyProfile(headerStamp, ProgressMonitor.create(frame, ((StampProfile) headerStamp).getTitle(), true));
					}
				}.start();
			}
		} else if (ae.getActionCommand().startsWith("CustomWatermark")) { //$NON-NLS-1$
			if(!PermissionCheck.checkCanModify(getActivePane().getDocument(), frame)) {
				return;
			}
			
			String watermarkName = ae.getActionCommand().substring("CustomWatermark".length()); //$NON-NLS-1$
			
			final TaskProfile watermarkStamp = getViewerSettings().getWatermarkProfile(watermarkName);
			if(watermarkStamp != null){
				new Thread() {
					public void run() {
						applyProfile(watermarkStamp, ProgressMonitor.create(frame, ((StampProfile) watermarkStamp).getTitle(), true));
					}
				}.start();		
			}
		} else if (ae.getActionCommand().startsWith("CustomSplit")) { //$NON-NLS-1$
			
			// Splitting requires a saved, file-backed document with more than one page. The checks
			// only run when a document is open.
			DocumentSource docsrc = (DocumentSource) getActivePane().getDocument();
			if(docsrc != null) {
				if(docsrc.isModified() || docsrc.getPDFSource() instanceof MemorySource) {
					Dialogs.showMessageDialog(getMainFrame(), MessageLookup.get("SaveBeforeSplitting")); //$NON-NLS-1$
					return;
				}
				
				if(docsrc.getPageCount() == 1) {
					Dialogs.showMessageDialog(getMainFrame(), MessageLookup.get("NoSplitSinglePageDoc")); //$NON-NLS-1$
					return;
				}
			}	
			
			String splitStampName = ae.getActionCommand().substring("CustomSplit".length()); //$NON-NLS-1$
						
			final TaskProfile splitStamp = getViewerSettings().getSplitProfile(splitStampName);
			if(splitStamp != null){
				new Thread() {
					public void run() {
						applyProfile(splitStamp, ProgressMonitor.create(frame, MessageLookup.get("SplitDocument"), true)); //$NON-NLS-1$
					}
				}.start();
			}
		} else if (ae.getActionCommand().startsWith("CustomOptimize")) { //$NON-NLS-1$
			
			if(!PermissionCheck.checkCanModify(getActivePane().getDocument(), frame)) {
				return;
			}
			
			String optimizeName = ae.getActionCommand().substring("CustomOptimize".length()); //$NON-NLS-1$
						
			// An unknown profile name does nothing. The last-used profile is recorded only after
			// optimize returns.
			OptimizeProfile profile =  OptimizeProfiles.find(optimizeName);
			if(profile != null){
				optimize(profile);
				OptimizeProfiles.setLastUsed(profile.getName());
			}
		} else if (ae.getActionCommand()
				.startsWith("editobjects")) { //$NON-NLS-1$
			getActivePane().getEditToolbar().getEditObjectsButton().doClick();
		} else if (ae.getActionCommand() == "showtoolchest") { //$NON-NLS-1$
			showToolChest();
		} else if (ae.getActionCommand() == "showtags") { //$NON-NLS-1$
			showPanel(getActivePane().getTagsPanel());
		} else if (ae.getActionCommand() == "OutputPreview") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				((EditingPdfPane) getActivePane()).showOutputPreview(OutputIntents.getDefault(), getViewerSettings().getOutputPreviewMode());
			}
		} else if (ae.getActionCommand().equals("PDF/UA")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfUaProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-1a")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA1aProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-1b")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA1bProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-2b")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA2bProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-2u")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA2uProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-3b")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA3bProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-3b ZUGFeRD")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new ZugferdProfile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-1a:2001") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX1a2001Profile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-1a:2003") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX1a2003Profile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-3:2002") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX32002Profile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-3:2003") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX32003Profile(), null);
			}
		} else if (ae.getActionCommand() == "HeaderCreate") { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createHeader();
				}
			});
		} else if (ae.getActionCommand() == "WatermarkCreate") { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createWatermark();
				}
			});
		} else if (ae.getActionCommand().equals("OptimizeCreate")) { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createOptimizeProfile();
				}
			});
		} else if (ae.getActionCommand() == "TrustedCerts") { //$NON-NLS-1$
			getDocumentView().showTrustedCertificates(frame);
		} else if (ae.getActionCommand() == "DigitalIDs") { //$NON-NLS-1$
			getDocumentView().showDigitalIds(frame);
		} else if (ae.getActionCommand() == "TimestampServers") { //$NON-NLS-1$
			getDocumentView().showTimestampServers(frame);
		} else if (ae.getActionCommand() == "SignDocument") { //$NON-NLS-1$
			// In the non-ribbon UI, the signature stamp is reset when the default stamp exists but
			// is not a signature stamp.
			if (getViewerSettings().getDefaultStamp() != null && !getViewerSettings().getDefaultStamp().isSignature() && ribbonController == null) {
				getDocumentView().setSignatureStamp(null);
			}

			signDocument(false, false);
		} else if (ae.getActionCommand() == "CertifyDocumentVisible") { //$NON-NLS-1$
			// Both certify commands pass true for the first flag. The second flag is true only for
			// the visible variant.
			signDocument(true, true);			
		} else if (ae.getActionCommand() == "CertifyDocumentInvisible") { //$NON-NLS-1$
			signDocument(true, false);
		} else if (ae.getActionCommand().startsWith("ToolProperties")) { //$NON-NLS-1$
			// The suffix after the prefix is passed as the tool name. For example,
			// "ToolPropertiesInk" passes "Ink".
			showToolProperties(ae.getActionCommand().substring("ToolProperties".length())); //$NON-NLS-1$
		} else if (ae.getActionCommand().startsWith("ToolSticky")) { //$NON-NLS-1$
			// The sticky state comes from the pane's sticky button at the time of the click.
			setToolSticky(ae.getActionCommand().substring("ToolSticky".length()), getActivePane().getAnnotationTools().getStickyButton().isSelected()); //$NON-NLS-1$
		} else if (ae.getActionCommand() == "CreateFromFile") { //$NON-NLS-1$
			studio.createFromFile(getActivePane(), FileFilters.getConvertibleFilters());
		} else if (ae.getActionCommand() == "CompareSideBySide") { //$NON-NLS-1$
			compareSideBySide();
		} else if (ae.getActionCommand() == "CompareOverlay") { //$NON-NLS-1$
			compareOverlay();
		} else if (ae.getActionCommand() == "CompareLayers") { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					new LayerComparison(ConversionActionHandler.this).start();
				}
			});
		} else if (ae.getActionCommand() == "CompareSplitView") { //$NON-NLS-1$
			compareSplitView();
		} else if (ae.getActionCommand() == "ContentEdit18") { //$NON-NLS-1$
			if (ribbonController != null) {
				ribbonController.getSelectionSync().setEnabled(false);
				((ContentEditTools) getActivePane().getAnnotationTools()).getContentEditTool().setSelected(true);
				ribbonController.getSelectionSync().setEnabled(true);
			}
			getActivePane().actionPerformed(ae);
		} else if (ae.getActionCommand().startsWith("ContentEdit")) { //$NON-NLS-1$
			// The tool is remembered without its prefix. For example, "ContentEditText" is stored
			// as "Text", and the plain "ContentEdit" command is stored as an empty string.
			getViewerSettings().setLastContentEditTool(ae.getActionCommand().replace("ContentEdit", "")); //$NON-NLS-1$ //$NON-NLS-2$

			if(ae.getActionCommand() == "ContentEdit" && !getMainFrame().getContentEditButton().isSelected()) { //$NON-NLS-1$
				getMainFrame().getContentEditButton().setSelected(true);
			}
			
			IconBase toolIcon;
			
			// The icon comes from the main frame's button when this handler is itself the source,
			// and otherwise from the Swing or ribbon button that fired. Any other source type
			// fails the cast.
			if(ae.getSource() == this) {
				toolIcon = (IconBase) getMainFrame().getContentEditButton().getIcon();
			} else if(ae.getSource() instanceof AbstractButton) {
				toolIcon =  (IconBase) ((AbstractButton) ae.getSource()).getIcon();
			} else {
				toolIcon = (IconBase) ((AbstractCommandButton) ae.getSource()).getIcon();
			}
			
			// Ribbon UI: the ribbon controller and the pane's content edit tool take the command.
			// Classic UI: the frame's tool button is updated and the event is forwarded to the
			// pane.
			if (frame.getRibbonTasks() != null) {
				ribbonController.selectContentEditTool(ae.getActionCommand(), toolIcon);

				if (ae.getSource() instanceof JCommandToggleMenuButton && !((JCommandButton) ae.getSource()).getActionModel().isSelected()) {
					((JCommandButton) ae.getSource()).getActionModel().setSelected(true);
				}
				
				((ContentEditTools) getActivePane().getAnnotationTools()).getContentEditTool().setActionCommand(ae.getActionCommand());
				((ContentEditTools) getActivePane().getAnnotationTools()).getContentEditTool().doClick();
			} else {
				// The source icon is rescaled to the current icon size before it is shown on the
				// tool button.
				getMainFrame().getContentEditToolButton().setIcon(toolIcon.scaledTo(getDocumentView().getIconSizes().sizeFor(getDocumentView().getIconSize())));
				
				if (!getMainFrame().getContentEditToolButton().isSelected()) {
					getActivePane().getToolGroup().setSelected(getMainFrame().getContentEditToolButton().getModel(), true);
				}
				
				getMainFrame().getContentEditToolButton().setActionCommand(ae.getActionCommand());
				getActivePane().actionPerformed(ae);
			}
		} else if (ae.getActionCommand() == "Redaction") { //$NON-NLS-1$
			((ContentEditTools) getActivePane().getAnnotationTools()).getRedactionTool().doClick();
		} else if (ae.getActionCommand() == "ApplyAllRedactions") { //$NON-NLS-1$
			// Redactions are applied off the event dispatch thread. The progress monitor is
			// disposed in finally whether the operation succeeds or fails.
			new Thread(new Runnable() {
				public void run() {
					ProgressMonitor progress = ProgressMonitor.create(frame, UiStrings.get("ApplyAllRedactions"), true);	//$NON-NLS-1$
					try {
						PaneOperations.applyAllRedactions((ContentEditPane) getActivePane(), progress);
					} catch (PDFException e) {
						// The error report uses the PDF source's name, or "ApplyRedactions" when
						// the document has no source.
						ErrorReporter.report(e, getActivePane().getDocument().getPDFSource() != null ? getActivePane().getDocument().getPDFSource().getName() : "ApplyRedactions"); //$NON-NLS-1$
						showError(UiStrings.get("ApplyAllRedactions"), e); //$NON-NLS-1$
					} finally {
						progress.dispose();
					}
				}
			}).start();
		} else if (ae.getActionCommand() == "WatermarkRemove") { //$NON-NLS-1$
			removeWatermark();
		} else if (ae.getActionCommand() == "HeaderRemove") { //$NON-NLS-1$
			removeHeader();
		} else if (ae.getActionCommand() == "ReadCurrentPage") { //$NON-NLS-1$
			readCurrentPage();
		} else if (ae.getActionCommand() == "Templates") { //$NON-NLS-1$
			showTemplates();
		} else if (ae.getActionCommand().startsWith("FixScan")) { //$NON-NLS-1$
			// The bare "FixScan" command passes a null profile. Otherwise "FixScanCustom" is
			// stripped to get the profile name, so "FixScanCustomMine" looks up "Mine".
			fixScan(ae.getActionCommand()  == "FixScan" ? null : FixScanProfiles.get(ae.getActionCommand().replace("FixScanCustom", "") )); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if(ae.getActionCommand() == "cmdOpenImage") { //$NON-NLS-1$
			getDocumentView().openConvertedFile(getActivePane(), FileFilters.getImageFilters(true), FileFilters.getImageFilters(true)[0]);
		} else if(ae.getActionCommand() == "cmdOpenWord") { //$NON-NLS-1$
			getDocumentView().openConvertedFile(getActivePane(), FileFilters.getOfficeFilters(), FileFilters.getOfficeFilters()[2]);
		} else if(ae.getActionCommand() == "cmdOpenExcel") { //$NON-NLS-1$
			getDocumentView().openConvertedFile(getActivePane(), FileFilters.getOfficeFilters(), FileFilters.getOfficeFilters()[3]);
		} else if (ae.getActionCommand().equals("Audit")) { //$NON-NLS-1$
			// An audit requires an open, saved, file-backed document. A modified or in-memory
			// document gets a save-first message instead.
			DocumentSource ds = (DocumentSource) getActivePane().getDocument();
			if (ds == null) {
				showNoDocumentMessage();
				return;
			} else {
				PdfSource pdfSource = ds.getPDFSource();
				if (ds.isModified() || pdfSource instanceof MemorySource) {
					Dialogs.showMessageDialog(frame, MessageLookup.get("SaveBeforeOptimizing")); //$NON-NLS-1$
					return;
				}
				
				(new AuditTask(frame, ds)).execute();
			}
		} else if (ae.getActionCommand().equals("UpdateSpellChk")) { //$NON-NLS-1$
			getDocumentView().updateSpellChecker(true);
		} else if (ae.getActionCommand() == "TagArtifact") { //$NON-NLS-1$
			try {
				// The tags panel is refreshed only after tagging succeeds. On failure, the error
				// is shown and the panel is left as it was.
				PaneOperations.getTagger((EditingPdfPane) getActivePane()).tagAs("Artifact"); //$NON-NLS-1$
				((TagsPanel) getActivePane().getTagsPanel()).refresh();
			} catch (PDFException e) {
				showError(e.getMessage(), e);
			}
		} else if (ae.getActionCommand() == "AnonymizeAnnots") { //$NON-NLS-1$
			anonymizeAnnotations();
		} else {
			// Commands not handled here are passed to the PageTabs handler.
			super.actionPerformed(ae);
		}
	}
	
}
