package com.solvalio.pdfStudio.gui;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.edit.Messages;
import com.solvalio.notes.edit.UndoableEditManager;
import com.solvalio.profiles.DefaultOptimizeSettings;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.registration.RegistrationCheck;
import com.solvalio.registration.RegistrationResult;
import com.solvalio.registration.commands.CommandListener;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.PermissionChecker;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.PrintRenderOptions;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.dock.FormDesignerDock;
import com.solvalio.pdfStudio.forms.FormFieldHelper;
import com.solvalio.pdfStudio.optimize.OptimizeDialog;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.stamps.StampRemovalPage;
import com.solvalio.pdfStudio.stamps.StampRemover;
import com.solvalio.pdfStudio.tasks.DocumentOutput;
import com.solvalio.pdfStudio.tasks.DocumentTask;
import com.solvalio.pdfStudio.tasks.SplitOptionsPanel;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.EmailHelper;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import java.awt.Cursor;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DocumentActions extends DocumentTabController implements PageNavigator, CommandListener {
	/**
	 * These menu positions are static, so all instances share them and write to the same menu
	 * slots.
	 */
	protected static int headerActionId;
	protected static int pendingActionIndex;
	protected static int lastToolIndex;
	protected static int currentModeIndex;

	enum ConvertTarget {
		/**
		 * Labels are looked up once, when the enum class is initialized, and are not refreshed
		 * later.
		 */
		WORD(LabelBundle.lookup.get("ConvertToDocX")),
		EXCEL(LabelBundle.lookup.get("ConvertToExcel")),
		POWERPOINT(LabelBundle.lookup.get("ConvertToPowerPoint"));
		
		private String label;

		private ConvertTarget(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
	}

	private void openFormsDialog() {
	    new FormsCommand().execute(this);
	}

	private void buildHeaderMenu() {
		new HeaderFooterCommand().execute(this);
	    getSettingsStore().addMenuItems(getAppSettings().getDocumentMenu(), headerActionId, Messages.instance.get("Add"), "HeaderCreate", null,
								  LabelBundle.lookup.get("HeaderFooter"), Messages.instance.get("Remove"), "HeaderRemove", "CustomHeader", getDocumentOptions().getHeaderFooters());

	}
	private void buildWatermarkMenu() {
		new WatermarkCommand().execute(this);
		getSettingsStore().addMenuItems(getAppSettings().getDocumentMenu(), pendingActionIndex, Messages.instance.get("Add"), "WatermarkCreate", null,
								   LabelBundle.lookup.get("Watermark"), Messages.instance.get("Remove"), "WatermarkRemove", "CustomWatermark", getDocumentOptions().getWatermarks());
	}
	
	private void openPageDialog() {
		new PageCommand().execute(this);
	}
	
	private void openLayoutDialog() {
		new LayoutCommand().execute(this);
	}
	
	private void openBookmarkDialog() {
		new BookmarkCommand().execute(this);
	}
	
	private void openLinkDialog() {
		new LinkCommand().execute(this);
	}

	private void openSecurityDialog() {
		new SecurityCommand().execute(this);
	}
	
	private void openSignatureDialog() {
		new SignatureCommand().execute(this);
	}

	private void openNativeDialog() {
		// On platforms flagged as unsupported, only the warning is shown and the command is not
		// run.
		if (getDocumentOptions().isNativeUnsupported()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.get("NativeUnixWarning"));
			return;
		}
		new NativeCommand().execute(this);
	}
	
	private void openCropDialog() {
		new CropCommand().execute(this);
	}
	
	private void openMarkupDialog() {
		new MarkupCommand().execute(this);
	}
	
	private void openStampDialog() {
		new StampCommand().execute(this);
	}
	
	private void openRedactDialog() {
		new RedactCommand().execute(this);
	}
	
	private void openCompressDialog() {
		new CompressCommand().execute(this);
	}
	
	@Override
	protected void emailDocument() {
		final PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		if (pdfDoc == null) {
			warnNoDocument();
			return;
		}

		// Pending toolbar edits are committed first so the attachment written below contains them.
		if (toolbarController != null && getDocument().getPdfDocument() != null) {
			toolbarController.commitPendingEdits();
		}
		try {
			File fileToEmail = EmailHelper.createAttachment(pdfDoc, pdfDoc.getPDFSource().getName(), getSettingsStore().settings());
			getDocument().getMailer().sendFile(null, fileToEmail, ".pdf"); //$NON-NLS-1$
		} catch (Throwable t) {
			reportError(LabelBundle.lookup.get("Email"), t); //$NON-NLS-1$
			// The log entry is tagged with the source file name, or with the command name when the
			// document has no source.
			AppLog.report(t, pdfDoc.getPDFSource() != null ? pdfDoc.getPDFSource().getName() : "cmdEmail"); //$NON-NLS-1$
		}
	}

	/**
	 * On Unix-like systems with the built-in print dialog enabled, finding no pageable print
	 * service makes the user choose between cancelling and printing through the other dialog for
	 * this one job.
	 */
	protected void printDocument() {
		PrintSettings settings = studioContext.getPreferences().getPrintSettings();

		boolean mustRestoreEPSMode = false;
		if (settings.isSolvalioPrintDialog() && Platform.isUnixLike()) {
			PrintService[] ps = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
			if (ps.length == 0) {
				if (MessageDialog.showConfirm(ribbonFrame, LabelBundle.lookup.get("NoPrintServiceWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) { //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}

				// This switch is temporary. It is turned back on before the settings are stored,
				// so the saved preference keeps the user's original choice.
				settings.setSolvalioPrintDialog(false);
				mustRestoreEPSMode = true;
			}
		}

		try {
			if (toolbarController != null && getDocument().getPdfDocument() != null) {
				toolbarController.commitPendingEdits();
			}
			
			// Printing always includes comments. This forces comment rendering on if the render
			// hints currently leave it off.
			if (!PDFRenderHints.isRenderComments()) {
				PrintRenderOptions.setRenderComments(true);
			}
			
			getDocument().print(settings);
			
			// This must run before setPrintSettings below. Otherwise the temporary switch would be
			// persisted.
			if (mustRestoreEPSMode) {
				settings.setSolvalioPrintDialog(true);
			}
			
			studioContext.getPreferences().setPrintSettings(settings);

		} catch (Throwable t) {
			Logger.log(t);
			reportError(com.solvalio.pdf.dialogs.Localizer.instance.get("Printing"), t); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns false when there is no document, when the user declines, or when flattening fails.
	 * Returns true only after the fields are flattened.
	 */
	public static boolean flattenFormFields(DocumentActions da) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) da.getDocument().getPdfDocument();
		if (pdfDoc == null) {
			da.warnNoDocument();
			return false;
		}

		if (MessageDialog.showConfirm(da.getAppSettings(), LabelBundle.lookup.get("FlattenFieldWarning") + "?\n" + LabelBundle.lookup.get("SaveAdvice"), 3) != JOptionPane.YES_OPTION){ //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		try {
			// Editing stops and the undo history is dropped before flattening. Edits recorded
			// against fields that flattening removes cannot be replayed afterwards.
			da.getDocument().stopEditing();
			da.getDocument().getUndoManager().discardAllEdits();
			pdfDoc.flattenFields(da.getDocumentOptions().isPaintPushButtons(), da.getDocumentOptions().isPaintOnlyImageButtons(),
					da.getDocumentOptions().isPaintNonprintFields());
		} catch (Throwable t) {
			da.reportError(LabelBundle.lookup.get("FlattenAllFields"), t); //$NON-NLS-1$
			AppLog.report(t, pdfDoc.getPDFSource() != null ? pdfDoc.getPDFSource().getName() : "cmdFlattenFields"); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private void runExport() {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		if (pdfDoc == null) {
			warnNoDocument();
			return;
		}

		ExportDialog ed = new ExportDialog();
		ed.open(ribbonFrame, pdfDoc);
	}

	private FormDesignerDock documentSession;
	/**
	 * Returns true only when form editing mode is actually entered.
	 */
	public boolean enterFormEditing() {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		// With no document and no toolbar controller, a new document is created and used. When a
		// toolbar controller is present, this returns false without a warning.
		if (pdfDoc == null) { 
			if (toolbarController == null) {
				getSettingsStore().newDocument(getDocument(), null);
				pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
				if (pdfDoc == null) {
					warnNoDocument();
					return false;
				}
			} else {
				return false;
			}
		}
		
		try {
			// Permission is checked before the XFA conversion so a refused document is never
			// converted.
			PermissionChecker.checkFormEditing(pdfDoc);
		} catch (PDFPermissionException e) {
			reportError(null, e);
			return false;
		}

		// A false result from the conversion leaves form editing mode off.
		if (!((DocumentFrame) getDocument()).convertXfaToAcroForm(true))
			return false;
		
		// The dock is created once and reused on later entries. isFormEditing reports false until
		// then.
		if (documentSession == null) {
			documentSession = new FormDesignerDock(this);
		}
		// While form editing is on, the shortcut is rebound to close editing. exitFormEditing
		// rebinds it to EditFields. Both happen only when not embedded.
		if (toolbarController != null && !ribbonFrame.isEmbedded()) {
			bindKeyAction("CloseFormEditing", (KeyStroke) MenuShortcuts.getAllShortcuts().get("CloseFormEditing"), this );
		}
		
		
		com.solvalio.pdf.dialogs.ComponentUtils.setFormEditMode(getDocument(), Boolean.TRUE);
		documentSession.open();
		
		return true;
	}

	private FormFieldHelper formFieldHelper;
	public FormFieldHelper getFormFieldHelper() {
		if (formFieldHelper == null) {
			formFieldHelper = new FormFieldHelper(this);
		}
		return formFieldHelper;
	}
	
	
	public void exitFormEditing() {
		// This does nothing unless a dock exists and the document is flagged as being in form edit
		// mode. That makes repeated calls harmless.
		if (documentSession != null && com.solvalio.pdf.dialogs.ComponentUtils.isFormEditMode(getDocument())) {
			if (toolbarController != null && !ribbonFrame.isEmbedded()) {
				bindKeyAction("EditFields", (KeyStroke) MenuShortcuts.getAllShortcuts().get("EditFields"), this );
			}

			com.solvalio.pdf.dialogs.ComponentUtils.setFormEditMode(getDocument(), Boolean.FALSE);
			documentSession.close();
	
			ViewerActions.fitViewer(getDocument());
		}
	}
	
	public void refreshFormEditing() {
		if (documentSession != null) {
			documentSession.refresh();
		}
	}
	
	public boolean isFormEditing() {
		if (documentSession != null) {
			return documentSession.isEditing();
		}else {
			return false;
		}
	}

	public static final String batchPdfxAction = "BatchPDFX";
	/**
	 * The wait cursor covers the dialog's construction. The result is read as soon as the
	 * constructor returns, and the previous document cursor is restored.
	 */
	private void showWatermarkDialog() {
		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		WatermarkDialog wmd = new WatermarkDialog((StudioMenuBar) ribbonFrame, getSettingsStore(), (PdfDocumentReader) getDocument().getPdfDocument(), null, getDocumentOptions().getWatermarks(), null);
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(oldCursor);

		if (wmd.getResult() == 1) {
			// If modify permission is refused, this returns before the presets are stored. Preset
			// edits made in the dialog are then not kept.
			if (!PermissionChecker.canModify(getDocument().getPdfDocument(), ribbonFrame))
				return;
			
			final DocumentOutput output = wmd.getOutput();
			if (output != null) {
				// The task runs on its own thread so its progress dialog can update while it
				// works.
				new Thread() {
					@Override
					public void run() {
						DocumentActions.applyStamp(DocumentActions.this, (DocumentTask) output, ProgressDialog.create(ribbonFrame, output.getTitle(), true));
					}
				}.start();
			}
		}

		// Presets are stored and the menu is rebuilt whenever the dialog returns any result other
		// than 1, and also after a permitted apply.
		applyWatermarks(this, wmd.getPresets());
	}
	/**
	 * Stores the presets, then rebuilds the watermark entries of the document menu at
	 * pendingActionIndex, using the same arguments as buildWatermarkMenu.
	 */
	public static void applyWatermarks(DocumentActions docActions, Vector<MenuPreset> wds){
		docActions.getDocumentOptions().setWatermarks(wds);
		docActions.getSettingsStore().addMenuItems(docActions.getAppSettings().getDocumentMenu(), pendingActionIndex, Messages.instance.get("Add"), "WatermarkCreate", null,
				LabelBundle.lookup.get("Watermark"), Messages.instance.get("Remove"), "WatermarkRemove", "CustomWatermark", wds);
	}
	
	private void removeWatermarks() {
		if (!PermissionChecker.canModify(getDocument().getPdfDocument(), ribbonFrame))
			return;

		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			PdfDocumentReader thdoc = (PdfDocumentReader) getDocument().getPdfDocument();
			Vector<StampRemovalPage> pages = new Vector<StampRemovalPage>();
			// Every page, indexed from 0, is wrapped so that only stamps tagged "Watermark" are
			// removed.
			for (int i = 0; i < thdoc.getPageCount(); i++) {
				pages.add(new StampRemovalPage(
						(OcrDocument) thdoc.getIPage(i), "Watermark"));
			}

			StampRemover remover = new StampRemover(pages);
			remover.process();
			boolean documentChanged = remover.isChanged();
			
			// The cursor is restored before any message dialog opens. The catch block restores it
			// on the failure path as well.
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			// An undo entry is registered only when something was actually removed.
			if (documentChanged) {
				MessageDialog.showMessage(ribbonFrame, com.solvalio.pdf.dialogs.Localizer.instance.get("Done"));
				remover.setPresentationName(MessageFormat.format(LabelBundle.lookup.get("RemoveUndoableStamps"), LabelBundle.lookup.get("Watermark")));
				((UndoableEditManager) getDocument().getUndoManager()).addEdit(remover);
			}
			else
				MessageDialog.showMessage(ribbonFrame, LabelBundle.lookup.get("NoWatermarks"));
		} catch (Exception ex) {
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			reportError(Messages.instance.get("Remove") + " - " + LabelBundle.lookup.get("Watermark"), ex);
		}
	}



	public static final String BATCH_FLATTEN_FIELDS = "BatchFlattenFields";
	public static final String IMPORT_FORM_XDP = "ImportFormXDP";
	public static final String RESIZE_PAGE = "ResizePage";
	/**
	 * Profile fallback order: the last used profile, then the profile named DEFAULT_NAME, then
	 * freshly built default settings.
	 */
	private void configureOptimizer(){
		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		final OptimizeDialog optimizeDlg = new OptimizeDialog(this, null);
		// With no open document, the option to optimize the current document is disabled.
		if (getDocument().getPdfDocument() == null) {
			optimizeDlg.setCurrentDocumentEnabled(false);
		}
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(oldCursor);
		OptimizeSettings opSettings =  OptimizerProfiles.getProfile(OptimizerProfiles.getLastUsedName());
		if (opSettings == null){
			opSettings =  OptimizerProfiles.getProfile(OptimizerProfiles.DEFAULT_NAME);
		}

		if (opSettings != null){
			optimizeDlg.setSettings(opSettings);
		} else {
			optimizeDlg.setDefaultSettings(new DefaultOptimizeSettings());
		}
		
		addOptimizeButton(getSettingsStore(), getAppSettings()); //refresh the menu
	}
	
	/**
	 * Profiles are reloaded first so the menu lists what is currently stored, including profiles
	 * saved from the dialog.
	 */
	public static void addOptimizeButton(StudioApp docPool, StudioMenuBar menuBar){
		OptimizerProfiles.reload();

		docPool.addMenuItems(menuBar.getDocumentMenu(), DocumentActions.currentModeIndex, Localizer.instance.get("Optimize") + "...", "OptimizeCreate", //$NON-NLS-1$  //$NON-NLS-2$
				(KeyStroke) MenuShortcuts.getAllShortcuts().get("OptimizeCreate"), LabelBundle.lookup.get("Optimizer"), null, null, "CustomOptimize", OptimizerProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void showSplitDialog() {
		SplitDialog sd  = new SplitDialog(ribbonFrame, getSettingsStore(), (PdfDocumentReader) getDocument()
				.getPdfDocument(), null, getDocumentOptions().getSplitPresets(), null);

		if (sd.getDialogResult() == 1) {
			final SplitOptionsPanel output = sd.getSplitOutput();
			if (output != null) {
				new Thread() {
					@Override
					public void run() {
						DocumentActions.applyStamp(DocumentActions.this, output, ProgressDialog.create(ribbonFrame,
								LabelBundle.lookup.get("SplitDocument"), true));
					}
				}.start();
			}
		}

		// Split presets are stored and the menu is rebuilt however the dialog was closed.
		applySplit(this, sd.getPresets());
	}

	public static void applySplit(DocumentActions docActions, Vector<MenuPreset> sms){
		docActions.getDocumentOptions().setSplitPresets(sms);
		docActions.getSettingsStore().addMenuItems(docActions.getAppSettings().getRearrangePagesMenu(), DocumentActions.lastToolIndex, //$NON-NLS-1$
				LabelBundle.lookup.get("CustomSplit") + "...", //$NON-NLS-1$ //$NON-NLS-2$
				"SplitDocument", null, LabelBundle.lookup.get("SplitDocument"), null, null, "CustomSplit", sms); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	
	private void showHeaderDialog() {
		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		HeaderFooterEditor headerDialog = new HeaderFooterEditor((StudioMenuBar) ribbonFrame, getSettingsStore(),
				(PdfDocumentReader) getDocument().getPdfDocument(), null, getDocumentOptions().getHeaderFooters(), null);
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(oldCursor);

		// The header flow matches the watermark flow. A refused modify permission also skips
		// storing the presets.
		if (headerDialog.getResult() == 1) {
			if (!PermissionChecker.canModify(getDocument().getPdfDocument(), ribbonFrame))
				return;

			final DocumentOutput output = headerDialog.getOutput();
			if (output != null) {
				new Thread() {
					@Override
					public void run() {
						DocumentActions.applyStamp(DocumentActions.this, (DocumentTask) output, ProgressDialog.create(ribbonFrame,
								output.getTitle(), true));
					}
				}.start();
			}
		}

		applyHeaders(this, headerDialog.getPresets());
	}

	public static void applyHeaders(DocumentActions docActions, Vector<MenuPreset> sms){
		docActions.getDocumentOptions().setHeaderFooters(sms);
		docActions.getSettingsStore().addMenuItems(docActions.getAppSettings().getDocumentMenu(), DocumentActions.headerActionId,
				Messages.instance.get("Add"), "HeaderCreate", null, LabelBundle.lookup.get("HeaderFooter"),
							   Messages.instance.get("Remove"), "HeaderRemove", "CustomHeader", sms); //$NON-NLS-1$  //$NON-NLS-2$
	}


	private void removeHeaders() {
		if (!PermissionChecker.canModify(getDocument().getPdfDocument(), ribbonFrame))
			return;

		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			PdfDocumentReader thdoc = (PdfDocumentReader) getDocument().getPdfDocument();
			Vector<StampRemovalPage> pages = new Vector<StampRemovalPage>();
			// Pages are tagged "Header", and that tag covers footers too, as the undo name below
			// shows.
			for (int i = 0; i < thdoc.getPageCount(); i++) {
				pages.add(new StampRemovalPage(
						(OcrDocument) thdoc.getIPage(i), "Header")); //$NON-NLS-1$
			}

			StampRemover remover = new StampRemover(pages);
			remover.process();
			boolean documentChanged = remover.isChanged();
			
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			if (documentChanged) {
				MessageDialog.showMessage(ribbonFrame, com.solvalio.pdf.dialogs.Localizer.instance.get("Done"));
				remover.setPresentationName(MessageFormat.format(LabelBundle.lookup.get("RemoveUndoableStamps"), LabelBundle.lookup.get("Header") + "/" + LabelBundle.lookup.get("Footer"))); //$NON-NLS-1$  //$NON-NLS-2$
				((UndoableEditManager) getDocument().getUndoManager()).addEdit(remover);
			}
			else
				MessageDialog.showMessage(ribbonFrame, LabelBundle.lookup.get("NoHeaders")); //$NON-NLS-1$
		} catch (Exception ex) {
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			reportError(Messages.instance.get("Remove") + " - " + LabelBundle.lookup.get("HeaderFooter"), ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The tab order setting is applied to every open viewer but repaints only each viewer's
	 * current page. The choice is then persisted.
	 */
	private void updateBoxVisibility() {
		Vector<NotesViewer> views = getAppSettings().getViewers();
		for (NotesViewer viewer: views) {
			com.solvalio.pdf.dialogs.ComponentUtils.setShowTabOrder(viewer, getAppSettings().getShowTabOrderItem().isSelected());
			viewer.getPageView(viewer.getCurrentPage()).repaint();
		}
		
		getSettingsStore().settings().setShowTabOrder(getAppSettings().getShowTabOrderItem().isSelected());
	}

	/**
	 * Returns false only when the user cancels the dialog. Having no document, refused permission
	 * and errors all return true.
	 */
	public static boolean flattenComments(DocumentActions da, FlattenCommentsDialog.FlattenMode mode, FlattenSettings flattenSettings) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) da.getDocument().getPdfDocument();
		if (pdfDoc == null) {
			da.warnNoDocument();
			return true;
		}

		if (!PermissionChecker.canFlattenComments(da.getDocument().getPdfDocument(), da.ribbonFrame))
			return true;

		RegistrationCheck.verify((RegistrationResult) da.getDocument());
		try {
			PermissionChecker.checkFlattenComments(pdfDoc);
			// Page views are numbered from 1. Every page's in-progress annotation edit is finished
			// before the dialog reads the comments.
			for (int i = 0; i < da.getDocument().getPageViewCount(); i++) {
				((PageView) da.getDocument().getPageView(i + 1)).finishEditing();
			}
			

			
			FlattenCommentsDialog flattenCommentDialog = new FlattenCommentsDialog(da.ribbonFrame, da.getDocument(), mode, flattenSettings);
			// Without preset settings, the dialog's page range starts at the current page.
			if(flattenSettings == null){
				flattenCommentDialog.selectPageRange(da.getDocument().getCurrentPage());
			}

			int retCode = flattenCommentDialog.showDialog();
			if (retCode == BaseDialog.CANCEL) {
				return false;
			}
		} catch (Throwable t) {
			da.reportError(LabelBundle.lookup.get("FlattenAllComments"), t);//$NON-NLS-1$
			AppLog.report(t, pdfDoc.getPDFSource() != null ? pdfDoc.getPDFSource().getName() : "cmdFlattenAnnots"); //$NON-NLS-1$
		}
		return true;
	}

	private void flattenCurrentPageComments() {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		if (pdfDoc == null) {
			warnNoDocument();
			return;
		}

		if (!PermissionChecker.canFlattenComments(getDocument().getPdfDocument(), ribbonFrame))
			return;

		int currPageNo = getDocument().getCurrentPage();
		// Page numbers here start at 1. A value below 1 means there is no page to flatten.
		if (currPageNo < 1) {
			// no pages yet
			return;
		}

		
		RegistrationCheck.verify((RegistrationResult) this.getDocument());

		if (getDocumentOptions().isFlattenPageWarning()) {
			CheckBoxOption chk = new CheckBoxOption(Messages.instance.get("FlattenCommentsPageWarning") + " (" +  //$NON-NLS-1$  //$NON-NLS-2$
					Localizer.instance.get("Page") + " " + currPageNo + ") " + "?");
			int ok = MessageDialog.showConfirmComponent(ribbonFrame, chk, JOptionPane.YES_NO_OPTION);
			// The "don't warn again" checkbox is stored whichever button the user presses.
			getDocumentOptions().setFlattenPageWarning(chk.isChecked());
			if (ok != JOptionPane.YES_OPTION) {
				return;
			}
		}

		try {
			// The page list starts at 0, so current page 3 reads index 2.
			OcrDocument pg = (OcrDocument) pdfDoc.getIPage(currPageNo - 1);
			for (int i = 0; i < this.getDocument().getPageViewCount(); i++) {
				((PageView) this.getDocument().getPageView(i + 1)).finishEditing();
			}

			// The form handler is given the page's own index, not currPageNo.
			if (pg != null) {
				getDocument().getFormHandler().flattenPage(pg.getPageIndex());
			}
		} catch (Throwable t) {
			reportError(LabelBundle.lookup.get("FlattenAllComments"), t);//$NON-NLS-1$
			AppLog.report(t, pdfDoc.getPDFSource() != null ? pdfDoc.getPDFSource().getName() : "cmdFlattenPageAnnots"); //$NON-NLS-1$
		}
	}

	
	public static final String scanWiaIcaAction = "ScanWIAICA";
	public static final String CONTENT_ADD_POLYGON = "ContentAddPolygon";
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";
	public static final String showActionSequenceAction = "showactionsequence";
	
}
