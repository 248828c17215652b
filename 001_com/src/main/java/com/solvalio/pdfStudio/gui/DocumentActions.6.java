package com.solvalio.pdfStudio.gui;

import com.solvalio.compare.CompareToolbar;
import com.solvalio.compare.listener.CompareListener;
import com.solvalio.editor.DocumentLock;
import com.solvalio.editor.OcrDocument;
import com.solvalio.editor.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.ClosableDocumentFrame;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.DocumentPanel;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.signature.SignatureDrawTool;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.dialogs.AnnotationStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Permissions;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ViewState;
import com.solvalio.pdf.fields.FormFields;
import com.solvalio.pdf.fields.SignatureField;
import com.solvalio.pdf.fields.impl.AcroForm;
import com.solvalio.pdf.fields.impl.SignatureFieldImpl;
import com.solvalio.pdf.markup.PdfAnnotation;
import com.solvalio.pdf.markup.PopupAnnotation;
import com.solvalio.pdf.markup.StampAnnotation;
import com.solvalio.pdf.markup.impl.MarkupAnnotation;
import com.solvalio.pdf.markup.impl.Widget;
import com.solvalio.pdf.security.SecurityInit;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.DocumentSource2;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.view.MarkupStyle;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdfStudio.certificate.CertificateUtils;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;
import javax.swing.filechooser.FileFilter;

public class DocumentActions extends DocumentTabController implements PageNavigator, CompareListener {

	public static final String secureBatchCommand = "SecureBatch";
	public static final String BATCH_PDFA = "BatchPDFA";
	public static final String batchPdfxAction = "BatchPDFX";
	public static final String BATCH_FLATTEN_FIELDS = "BatchFlattenFields";
	public static final String resizePageAction = "ResizePage";
	public static final String scanWiaIcaAction = "ScanWIAICA";
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";
	public static final String CONTENT_EDIT_8 = "ContentEdit8";
	public static final String PDF_X_3_2003 = "PDF/X-3:2003";

	public static final String showActionSequenceAction = "showactionsequence";

	private PdfDocumentReader pendingDocument = null;

	/**
	 * Anonymizes author, dates, subject or review history on every comment in the document, after
	 * a permission check and a settings dialog; reports how many were changed.
	 */
	private void anonymizeComments() {

		PdfDocumentReader pdfDoc = (PdfDocumentReader) getActivePanel().getDocument();

		if (pdfDoc == null) {
			showNoDocument();
			return;
		}

		// Get permission
		if (!Permissions.checkChangePermission(getActivePanel().getDocument(), ribbonFrame)) {
			return;
		}

		// Collect the annotations of all pages
		Vector vNewAnns = new Vector<PdfAnnotation>();
		for (int i = 0; i < pdfDoc.getPageCount(); i++) {
			OcrDocument pdfPage = pdfDoc.getEditablePage(i);
			try {
				vNewAnns.addAll(pdfPage.getAnnotations());
				// Re-filtering the accumulated list after each page keeps only annotations that
				// are neither stamps nor popups; filtering items already kept has no effect.
				vNewAnns = filterAnnotations(vNewAnns);
			} catch (PDFException ex) {
				Logger.log(ex);
			}
		}

		// Show dialog to set settings
		AnonymizeDialogController adc = new AnonymizeDialogController(getPreferences(), vNewAnns, ribbonFrame);
		adc.show(ribbonFrame);

		// Check if user pressed OK to continue
		if (adc.getResult() == 0) {
			UsageStats.anonymizeCount++;

			// Remember the settings last used
			int numAnonymized = 0;
			AnonymizeSettings anonymizeSettings = adc.getOptions();
			getPreferences().setAnonymizeSettings(anonymizeSettings);
			for (PdfAnnotation ann : (Vector<PdfAnnotation>) vNewAnns) {
				if (applyCommentSettings(ann, anonymizeSettings)) {
					numAnonymized++;
				} else {
					System.out.println();
				}
			}

			// Tell user how many were updated
			MessageDialog.showMessage(ribbonFrame,
					numAnonymized + " " + LabelBundle.lookup.getString("CommentsAnonymized") );
		}
	}

	/**
	 * Returns a new list without stamp and popup annotations; the input list is not modified.
	 */
	private Vector<PdfAnnotation> filterAnnotations(Vector<PdfAnnotation> vAnns) {
		Vector<PdfAnnotation> vFilteredAnns = new Vector<PdfAnnotation>();

		for (PdfAnnotation ann : vAnns) {
			if (!(ann instanceof StampAnnotation) && !(ann instanceof PopupAnnotation)) {
				vFilteredAnns.add(ann);
			}
		}
		return vFilteredAnns;
	}

	/**
	 * Returns true only if at least one setting was written or at least one review reply was
	 * removed, so the reported count includes only comments that actually changed.
	 */
	private boolean applyCommentSettings(PdfAnnotation ann, AnonymizeSettings anonymizeSettings) {
		boolean bAnon = false;

		if (anonymizeSettings.getSubset()) {
			// With subset mode on, a comment whose creator differs (ignoring case) is skipped
			// before any change; a null creator never matches, so such comments are skipped too.
			if (!anonymizeSettings.getSubsetAuthor().equalsIgnoreCase(ann.getCreator())) {
				return bAnon;
			}
		}

		if (anonymizeSettings.getUpdateAuthor()) {
			ann.setCreator(anonymizeSettings.getAuthor());
			bAnon = true;
		}

		if (anonymizeSettings.getUpdateDate()) {
			ann.setModifiedDate(anonymizeSettings.getDate());
			((MarkupAnnotation) ann).setCreationDate(anonymizeSettings.getDate());
			bAnon = true;
		}

		if (anonymizeSettings.getUpdateSubject()) {
			ann.setSubject(anonymizeSettings.getSubject());
			bAnon = true;
		}

		if (anonymizeSettings.getClearStatusHistory()) {
			Map mapIRTAnns = ((MarkupAnnotation) ann).getReplies();

			if (mapIRTAnns != null &&
					mapIRTAnns.get("Review") != null) {
				// The replies are copied first because removeReply changes the stored collection
				// while this loop walks it.
				Vector<PdfAnnotation> vReviews = new Vector<PdfAnnotation>((Collection) mapIRTAnns.get("Review"));

				if (vReviews != null) {
					for (int i = 0; i < vReviews.size(); i++) {
						MarkupAnnotation review = (MarkupAnnotation) vReviews.get(i);
						((MarkupAnnotation) ann).removeReply("Review", review);
						try {
							((OcrDocument) review.getPage()).removeAnnotation(review);
							// Counted only once the page removal succeeds; a failed removal is
							// logged and does not mark the comment as changed.
							bAnon = true;
						} catch (PDFException e) {
							Logger.log(e);
						}
					}
				}
			}
		}
		return bAnon;
	}

	@Override
	public boolean closeTab(boolean bForce, boolean bCreateNewIfOpenNeeded,
			Boolean bDoesPromptForName) {
		// A locked active tool prevents closing the tab.
		if (getToolManager().isActive() && getToolManager().isLocked()) {
			return false;
		}

		if (isContentEditorOpen()) {
			if (ComponentUtils.isEditing(getActivePanel())) {
				// The content editor can veto the close, for example while an edit cannot yet be
				// finished.
				boolean bCanClose = getContentEditor().refreshState();
				if (!bCanClose) {
					return false;
				}
			}

		}
		pendingDocument = null;

		// The view state and source are captured before closing, while the panel still holds its
		// document, so the recent-file entry can record the last viewed location.
		ViewState docInfo = ViewState.capture(getActivePanel());
		DocumentSource source = null;
		if (getActivePanel().getDocument() != null) {
			source = getActivePanel().getDocument().getPDFSource();
		}

		if (toolbarController != null && getActivePanel().hasChanges()) {
			toolbarController.commitChanges();
		}

		exitFormEditing();

		// close read aloud in case it is currently active
		ReadAloud.deactivateIfActive(this, getActivePanel());

		// The prompting path needs the panel to be a ClosableDocumentFrame; otherwise the panel
		// closes directly, honoring bForce.
		boolean closeTabSuccessful = bCreateNewIfOpenNeeded
				? ((ClosableDocumentFrame) getActivePanel()).closeWithPrompt(bForce, bDoesPromptForName)
				: getActivePanel().close(bForce);

		if (closeTabSuccessful) {
			if (isDocumentInfoOpen()) {
				ribbonFrame.getDocumentInfoButton().doClick();
			}

			RecentFileAction recentFileItem = application.findRecentEntry(source);
			if (recentFileItem != null) {
				recentFileItem.setLocation(docInfo.getLocation());
			}

			// With several tabs only this tab goes; with one tab the session window is closed in
			// the listed cases; otherwise the last tab is replaced by a new empty tab.
			if (ribbonFrame.getTabCount2() > 1) {
				ribbonFrame.closeSelectedDocument();
			} else if ((application.getActivePageIndex() > 1) || (Platform.isMac() && application.hasUnsavedChanges())) {
				application.closeSessionWindow(this, application.getActivePageIndex() == 1);
			} else {
				tabsClosed = true;

				getActivePanel().getFrameControls().getNewTabButton().doClick();

				// Garbage collection runs on a separate thread so the close does not wait for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						System.gc();
					}
				}).start();
			}
		}

		return closeTabSuccessful;
	}

	private void compareSideBySide() {
		if (!canCompare()) {
			getMainWindow().getCompareSideBySideItem().setSelected(false);
			return;
		}

		// Calling this while already side by side turns the mode off.
		if (((DocumentFrame) getActivePanel()).isSideBySide()) {
			((DocumentFrame) getActivePanel()).exitSideBySide();
			return;
		}

		PdfDocumentReader pdfDoc = null;

		// Switching from overlay reuses the document already being compared instead of asking for
		// a file.
		if (((DocumentFrame) getActivePanel()).isOverlay()) {
			pdfDoc = ((DocumentFrame) getActivePanel()).getComparedDocument();
		}

		if (pdfDoc == null) {
			// Uses the first selected tab other than the current one: its document becomes the
			// compared document and its own tab is closed.
			for (Integer idxTab : selectedTabs) {

				if (idxTab.intValue() == getMainWindow().getDocumentTabs().getSelectedIndex()) {
					continue;
				}

				pdfDoc = (PdfDocumentReader) ((DocumentPanel) getMainWindow().getDocumentTabs().getComponentAt(idxTab.intValue())).getDocument();

				int activeTabIdx = getMainWindow().getDocumentTabs().getSelectedIndex();
				getMainWindow().getDocumentTabs().setSelectedIndex(idxTab);
				closeActiveTab(false);
				// Assigned only after the tab has been closed.
				pendingDocument = pdfDoc;
				// Closing a tab that lies before the active one shifts the active index down by
				// one; with the active tab at 3 and tab 1 closed, index 2 is selected.
				getMainWindow().getDocumentTabs().setSelectedIndex(activeTabIdx - (idxTab.intValue() < activeTabIdx ? 1 : 0));

				break;
			}

			// Clears the selection so a later compare does not reuse these tabs.
			setSelectedTabs(null);

			if (pdfDoc == null) {
				FileFilter[] filters = DocumentImporter.getAllFilters();
				File file = FileDialogUtils.chooseFile(ribbonFrame, null, false,
						FileDialogUtils.SIDE_BY_SIDE, filters,
						filters[0], null);

				// A cancelled dialog or the file already open here unchecks the menu item and
				// stops.
				if (!isValidCompareFile(file)) {
					getMainWindow().getCompareSideBySideItem().setSelected(false);
					return;
				}

				String ext = FileNameUtils.getExtension(file);
				if (ext != null) {
					// Lowercased so that an upper-case PDF extension takes the PDF path; other
					// extensions go through the importer.
					ext = ext.toLowerCase();
				}

				try {

					if ("pdf".equals(ext)) {
						pdfDoc = EditionUtil.openDocument(new DocumentSource2(file), getActivePanel());
						saveCompareSource(file, pdfDoc);
					} else {
						pdfDoc = DocumentImporter.open(file, application);
					}
				} catch (Exception e) {
					Logger.log(e);
					showError(LabelBundle.lookup.getString("CompareSideBySide"), e);
					return;
				}
			}
		}
		MarkupStyle markupStyle = getEditionUtil().settings().getMarkupStyle();
		((DocumentFrame) getActivePanel()).startComparison(pdfDoc, 1, markupStyle);
		CompareToolbar.update((DocumentFrame) getActivePanel(), getPreferences().isProfessional());
	}

	private void compareOverlay() {
		if (!canCompare()) {
			return;
		}

		// Calling this while already in overlay mode turns it off.
		if (((DocumentFrame) getActivePanel()).isOverlay()) {
			((DocumentFrame) getActivePanel()).exitOverlay();
			return;
		}

		PdfDocumentReader pdfDoc = null;

		// Switching from side by side reuses the document already being compared.
		if (((DocumentFrame) getActivePanel()).isSideBySide()) {
			pdfDoc = ((DocumentFrame) getActivePanel()).getComparedDocument();
		}

		if (pdfDoc == null) {
			FileFilter[] filters = DocumentImporter.getAllFilters();
			File file = FileDialogUtils.chooseFile(ribbonFrame, null, true, FileDialogUtils.OVERLAY,
					filters, filters[0], null);

			if (!isValidCompareFile(file)) {
				return;
			}

			String ext = FileNameUtils.getExtension(file);

			try {

				if (ColorUtil.matches(ext, "pdf")) {
					pdfDoc = EditionUtil.openDocument(new DocumentSource2(file), getActivePanel());
					saveCompareSource(file, pdfDoc);
				} else {
					pdfDoc = DocumentImporter.open(file, application);
				}
			} catch (Exception e) {
				showError(LabelBundle.lookup.getString("CompareOverlay"), e);
				return;
			}

			// The importer can return null, and then no comparison starts.
			if (pdfDoc == null) {
				return;
			}
		}

		MarkupStyle markupStyle = getEditionUtil().settings().getMarkupStyle();
		((DocumentFrame) getActivePanel()).startComparison(pdfDoc, 0, markupStyle);
	}

	private void compareCurrentDocument() {
		if (!canCompare()) {
			clearCompareSelection();
			return;
		}

		if (((DocumentFrame) getActivePanel()).isSplitView()) {
			((DocumentFrame) getActivePanel()).exitSplitView();
			return;
		}

		UsageStats.splitViewCount++;
		MarkupStyle markupStyle = getEditionUtil().settings().getMarkupStyle();
		((DocumentFrame) getActivePanel()).startComparison(null, 2, markupStyle);
	}

	public void clearCompareSelection() {
		getMainWindow().getSplitViewItem().setSelected(false);
	}

	/**
	 * Opens the compared PDF as its own source unless it has no name or its name equals the
	 * application title.
	 */
	private void saveCompareSource(File file, PdfDocumentReader pdfDoc) {
		String sTitle = pdfDoc.getPDFSource().getName();

		if (sTitle != null && !application.getTitle2().equals(sTitle)) {
			application.openSource(pdfDoc, sTitle, file, ribbonFrame);
		}
	}

	/**
	 * A null file (cancelled dialog) returns false silently; no active document, or the same file
	 * as the active one, shows a warning.
	 */
	private boolean isValidCompareFile(File file) {
		if (file == null) {
			return false;
		}

		PdfDocumentReader activeDoc = (PdfDocumentReader) getActivePanel().getDocument();
		if (activeDoc != null && !file.equals(activeDoc.getFile())) {
			return true;
		}

		MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.getString("SelectValidCompareFile"));
		return false;
	}

	@Override
	protected void editDefaultToolProperties(String command) {
		// Each tool's dialog title is the formatted AddAnnotation text for that annotation label,
		// followed by " - " and DefaultToolProperties; unknown commands go to the superclass.
		if (command.equals("ContentAddFreeText")) {
			new com.solvalio.notes.tools.FreeTextDefaultsDialog().editFreeTextDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Text")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), true);
		} else if (command.equals("ContentAddImage")) {
			new com.solvalio.notes.tools.ImageDefaultsDialog().editImageDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Image")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), false, true);
		} else if (command.equals("ContentAddCircle")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Circle")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Circle", false, null, true);
		} else if (command.equals("ContentAddSquare")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Square")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Square", false, null, true);
		} else if (command.equals("ContentAddPolygon")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Polygon")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Polygon", false, null, true);
		} else if (command.equals(CONTENT_ADD_POLYLINE)) {
			new com.solvalio.notes.tools.PolylineDefaultsDialog().editPolylineDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Polyline")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), null, true);
		} else if (command.equals("ContentAddCloud")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Cloud")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Cloud", false, null, true);
		} else if (command.equals("ContentAddLine")) {
			new com.solvalio.notes.tools.LineDefaultsDialog().editLineDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Line")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), null, true);
		} else if (command.equals("ContentAddArrow")) {
			new com.solvalio.notes.tools.LineDefaultsDialog().editLineDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Arrow")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "LineArrow", true);
		} else if (command.equals("ContentAddPencil")) {
			new com.solvalio.notes.tools.PencilDefaultsDialog().editPencilDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getLabel("Pencil")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), true);
		} else {
			super.editDefaultToolProperties(command);
		}
	}

	@Override
	protected void setStickyTool(String command, boolean b) {
		if (command.equals("ContentAddFreeText")) {
			com.solvalio.notes.tools.FreeTextTool.setSticky(b);
		} else if (command.equals("ContentAddCircle")) {
			com.solvalio.notes.tools.CircleTool.setSticky(b);
		} else if (command.equals("ContentAddSquare")) {
			com.solvalio.notes.tools.SquareTool.setSticky(b);
		} else if (command.equals("ContentAddPolygon")) {
			com.solvalio.notes.tools.PolygonTool.setSticky(b);
		} else if (command.equals(CONTENT_ADD_POLYLINE)) {
			com.solvalio.notes.tools.PolylineTool.setSticky(b);
		} else if (command.equals("ContentAddCloud")) {
			com.solvalio.notes.tools.CloudTool.setSticky(b);
		} else if (command.equals("ContentAddLine")) {
			com.solvalio.notes.tools.LineTool.setSticky(b);
		} else if (command.equals("ContentAddArrow")) {
			com.solvalio.notes.tools.ArrowTool.setSticky(b);
		} else if (command.equals("ContentAddPencil")) {
			com.solvalio.notes.tools.PencilTool.setSticky(b);
		} else {
			super.setStickyTool(command, b);
		}
	}

	private void signDocument(boolean bCertify, boolean bPlaceSignature) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getActivePanel().getDocument();

		if (pdfDoc == null) {
			showNoDocument();
			clearSignSelection();
			return;
		}

		// When PDF/A is to be retained and the document is PDF/A, signing stops with a warning
		// before the document is locked.
		if (((DocumentFrame) getActivePanel()).getPdfaInfo() != null && getPreferences().isPdfaRetain() && pdfDoc.isPdfA()) {
			MessageDialog.showWarning(getActivePanel(),
					LabelBundle.lookup.getString("SaveBeforeSigningPDFA"));
			return;
		}
		
		// The finally block restores the view state and unlocks on every exit after this point,
		// including the early returns inside the try.
		DocumentLock.forDocument(pdfDoc).lock((DocumentFrame) getActivePanel());

		try {

			// Security classes are preloaded in the background so the signing dialogs do not wait
			// for them.
			new Thread() {
				public void run() {
					SecurityInit.preload();
				}
			}.start();

			// find all existing signature fields, if any
			SignatureField lastUnsignedField = null;
			int numUnsignedFields = 0;
			int numSignedFields = 0;

			FormFields acroForm = pdfDoc.getAcroForm();

			if (acroForm != null && acroForm.getSignatureFields() != null) {
				for (int i = 0; i < acroForm.getSignatureFields().size(); i++) {
					SignatureField sigField = (SignatureField) acroForm.getSignatureFields().get(i);

					if (!sigField.isSigned()) {
						numUnsignedFields++;
						lastUnsignedField = sigField;
					} else {
						numSignedFields++;
					}
				}
			}

			// certification must come first
			if (bCertify && numSignedFields > 0) {
				MessageDialog.showWarning(ribbonFrame,
						AnnotationStrings.bundle.getLabel("CertifyingMustBeFirst"));
				return;
			}

			// certifying without placing a signature: use an invisible field on the current page
			if (bCertify && !bPlaceSignature) {
				String sFieldName = "Signature1";
				if (acroForm != null) {
					sFieldName = ((AcroForm) acroForm).getUniqueFieldName(sFieldName);
				}

				try {
					// Page numbers are 1-based, so page 1 maps to index 0; the zero-size rectangle
					// makes the certifying field invisible.
					applySignature(((OcrDocument) pdfDoc.getIPage(getActivePanel().getCurrentPage() - 1))
							.createSignatureField(sFieldName, new Rectangle2D.Double(0, 0, 0, 0)),
							bCertify, bPlaceSignature);
				} catch (PDFException e) {
					e.printStackTrace();
				}
				clearSignSelection();
			} else if (numUnsignedFields == 0) {
				// A result of 0 means the user agreed to draw a new signature area.
				if (MessageDialog.showConfirm(ribbonFrame,
						LabelBundle.lookup.getString("ClickAndDragToSign"),
						2) == 0) {
					SignatureDrawTool dsTool = new SignatureDrawTool(bCertify);
					dsTool.setSignHandler(application.getBookmarkTree());
					dsTool.activate(getActivePanel(),
							(PageView) getActivePanel().getRootPane()
									.getGlassPane());
				} else {
					clearSignSelection();
				}
			} else if (numUnsignedFields == 1) {
				// Only the first widget of the single unsigned field is used.
				Widget w = (Widget) lastUnsignedField.getWidgets()
						.get(0);
				if (w.getRectangle().getWidth() > 0 || w.getRectangle().getHeight() > 0) {
					// if the bounds are 0, that means it isn't on screen
					getActivePanel().scrollToWidget(w);
				}
				applySignature(lastUnsignedField, bCertify, bPlaceSignature);

				clearSignSelection();
			} else if (numUnsignedFields > 1) {
				MessageDialog
						.showMessage(ribbonFrame, LabelBundle.lookup.getString("MultipleSignatureFields"));
				clearSignSelection();
			}

		} finally {
			application.restoreViewState(ribbonFrame);
			DocumentLock.forDocument(pdfDoc).unlock((DocumentFrame) getActivePanel());
		}
	}

	/**
	 * Adds an invisible signature field on the first page, attaches timestamp signing information
	 * and lets Save As apply it.
	 */
	private void signWithTimestamp(TimestampServer timestampServer) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getActivePanel().getDocument();
		if (pdfDoc == null) {
			showNoDocument();
			return;
		}

		SignatureFieldImpl oSigField = null;

		try {
			String sFieldName = "Signature1";
			if (pdfDoc.getAcroForm() != null) {
				// unique name
				sFieldName = ((AcroForm) pdfDoc.getAcroForm()).getUniqueFieldName(sFieldName);
			}

			oSigField = (SignatureFieldImpl) pdfDoc.getEditablePage(0).createSignatureField(sFieldName,
					new Rectangle2D.Double(0, 0, 0, 0));
			pdfDoc.setSigningInformation(oSigField, new SigningInformation(
					timestampServer));

			// A cancelled Save As discards the new field and removes it again from the document.
			if (!getActivePanel().saveAs()) {
				oSigField.discard();
				CertificateUtils.removeSignatureField(getActivePanel(), oSigField);
			} else {
				// The view state is stored before reloading so the saved file reopens at the same
				// place.
				getActivePanel().putClientProperty(ViewState.PROPERTY_KEY, ViewState.capture(getActivePanel()));
				getActivePanel().reload(getActivePanel().getDocument().getPDFSource());
				UsageStats.timestampSignCount++;
			}

			// remove signing information, now that it has been applied.
			((PdfDocumentReader) getActivePanel().getDocument()).setSigningInformation(null, null);

		} catch (PDFException e) {
			showError(e.getMessage(), e);
			AppLog.report(e, pdfDoc != null && pdfDoc.getPDFSource() != null ? pdfDoc
					.getPDFSource().getName() : "SignController");
			CertificateUtils.removeSignatureField(getActivePanel(), oSigField);
		}
	}

	/**
	 * Signs through the bookmark tree when it exists, passing the inverse of bPlaceSignature;
	 * otherwise the panel signs the field directly and errors are shown in a dialog.
	 */
	private void applySignature(SignatureField oField,
			boolean bCertifying, boolean bPlaceSignature) {
		if (application.getBookmarkTree() != null) {
			application.getBookmarkTree().sign(ribbonFrame,
					getActivePanel(), oField,
					bCertifying, !bPlaceSignature);
		} else {
			try {
				getActivePanel().signField(oField);
			} catch (PDFException e) {
				MessageDialog.showErrorWithException(ribbonFrame,
						Messages.bundle.getString("SignDocument"), e.getMessage(), e);
			}
		}
	}

}
