package com.solvalio.pdfStudio.gui;

import com.solvalio.doc.DocumentHelper;
import com.solvalio.doc.DocumentPreparer;
import com.solvalio.doc.EditableDocument;
import com.solvalio.doc.EditablePage;
import com.solvalio.doc.images.ImageImporter;
import com.solvalio.editing.EditorListener;
import com.solvalio.editing.EditorPane;
import com.solvalio.editing.listeners.EditListener;
import com.solvalio.editing.signatures.SignatureFieldTool;
import com.solvalio.editing.stamps.StampPropertiesDialog;
import com.solvalio.editing.tools.StampToolSettings;
import com.solvalio.editing.ui.text.UiStrings;
import com.solvalio.logging.Debug;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.annotation.BaseAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.markup.MarkupAnnotation;
import com.solvalio.pdf.annotation.markup.WidgetAnnotation;
import com.solvalio.pdf.common.Dialogs;
import com.solvalio.pdf.common.FileNameUtil;
import com.solvalio.pdf.common.FileTypes;
import com.solvalio.pdf.common.OsUtil;
import com.solvalio.pdf.common.PermissionUtil;
import com.solvalio.pdf.common.ProgressMonitor;
import com.solvalio.pdf.common.TextUtil;
import com.solvalio.pdf.common.ViewState;
import com.solvalio.pdf.common.labels.LabelResources;
import com.solvalio.pdf.compare.CompareListener;
import com.solvalio.pdf.compare.CompareSettings;
import com.solvalio.pdf.forms.AcroFormImpl;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.forms.impl.EditableAcroForm;
import com.solvalio.pdf.gui.GlassLayer;
import com.solvalio.pdf.gui.MessageCheckPanel;
import com.solvalio.pdf.gui.PaneListener;
import com.solvalio.pdf.input.DocumentSource;
import com.solvalio.pdf.input.FileDocumentSource;
import com.solvalio.pdf.input.MemoryDocumentSource;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.security.ProviderLoader;
import com.solvalio.pdfStudio.util.ImportUtil;
import com.solvalio.pdfStudio.util.LayoutRecord;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.view.events.ViewListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ConversionActionHandler extends PageTabs implements EditorListener, DropTargetListener, PropertyChangeListener, MouseListener, TaskHost, EditListener, PaneListener, CompareListener, ViewListener, AppContext {

	private void anonymizeComments() {
		EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		if (!PermissionUtil.canModifyAnnotations(getDocumentPane().getDocument(), parent)) {
			return;
		}

		Vector<BaseAnnotation> commentAnnots = new Vector<BaseAnnotation>();
		// Annotations from all pages are gathered, then links and popups are dropped. A page that
		// throws adds nothing, and the other pages still count.
		for (int i = 0; i < doc.getPageCount(); i++) {
			EditablePage page = doc.getEditPage(i);
			try {
				commentAnnots.addAll(page.getAnnotations());
				commentAnnots = filterComments(commentAnnots);
			} catch (PDFException e) {
				Debug.log(e);
			}
		}

		AnonymizeCommentsDialog commAnonymizeDlg = new AnonymizeCommentsDialog(
				getViewerSettings(), commentAnnots);
		commAnonymizeDlg.showDialog(parent);
		if (commAnonymizeDlg.getResult() == JOptionPane.OK_OPTION) {
			int commCounter = 0;

			AnonymizeSettings commSuppressSettings = commAnonymizeDlg
					.getSettings();

			// The chosen settings are stored before they are applied, so the dialog offers them
			// next time.
			getViewerSettings().setAnonymizeSettings(commSuppressSettings);

			for (BaseAnnotation annot : commentAnnots) {
				if (applyCommentSettings(annot, commSuppressSettings)) {
					// The counter holds annotations that had at least one change.
					commCounter++;
				} else {
					System.out.println();
				}
			}

			Dialogs.showInfo(parent, commCounter + " "
					+ Messages.MessageLookup.getString("CommentsAnonymized"));
		}
	}

	private Vector<BaseAnnotation> filterComments(Vector<BaseAnnotation> annots) {
		Vector<BaseAnnotation> commentAnnots = new Vector<BaseAnnotation>();

		for (BaseAnnotation annot : annots) {
			if (!(annot instanceof LinkAnnotation)
					&& !(annot instanceof PopupAnnotation)) {
				commentAnnots.add(annot);
			}
		}

		return commentAnnots;
	}

	private boolean applyCommentSettings(BaseAnnotation annot, AnonymizeSettings commSuppressSettings) {
		boolean toret = false;
		if (commSuppressSettings.isFilterByCreator()) {
			// When filtering by creator, an annotation whose creator does not match (ignoring
			// case) is left unchanged and not counted. A null creator never matches.
			if (!commSuppressSettings.getCreatorFilter().equalsIgnoreCase(annot.getCreator())) {
				return false;
			}
		}
		
		if (commSuppressSettings.isReplaceCreator()) {
			annot.setCreator(commSuppressSettings.getCreatorReplacement());
			toret = true;
		}
		if (commSuppressSettings.isReplaceAuthor()) {
			annot.setAuthor(commSuppressSettings.getAuthorReplacement());
			((MarkupAnnotation) annot).setPopupAuthor(
							commSuppressSettings.getAuthorReplacement());
			toret = true;
		}
		if (commSuppressSettings.isReplaceSubject()) {
			annot.setSubject(commSuppressSettings.getSubjectReplacement());
			toret = true;
		}
		if (commSuppressSettings.isRemoveReplies()) {
			Map reps = ((MarkupAnnotation) annot).getReplyMap();
			// Only replies stored under "Review" are removed. Without any, the result from the
			// replacements above is returned.
			if (reps == null || reps.get("Review") == null) {
				return toret;
			}
			
			// make a copy, because the removereply function will change the list that we are iterating over
			Vector<MarkupAnnotation> replies = new Vector<MarkupAnnotation>((Collection<MarkupAnnotation>) reps.get("Review"));
			if (replies != null) {
				for (int rep = 0; rep < replies.size(); rep++) {
					MarkupAnnotation reply = (MarkupAnnotation) replies.get(rep);
					((MarkupAnnotation) annot).removeReply("Review", reply);
					
					//remove annotation from page. It is stored in smart reference.
					try {
						((EditablePage) reply.getPage()).removeAnnotation(reply);
						toret = true;
					} catch (PDFException e) {
						Debug.log(e);
					}
				}
			}
		}
		return toret;
	}

	@Override
	public void closeDocument(boolean showWelcome) {

		// View state and source are read before the pane closes, while they still describe the
		// closing document.
		ViewState fd = ViewState.capture(getDocumentPane());

		final DocumentSource source = getDocumentPane().getDocument() != null ? getDocumentPane()
				.getDocument().getPDFSource() : null;

		if (previewHandler != null && getDocumentPane().hasPreview())
			previewHandler.stop();

		endFormEditing();

		// If close returns false, nothing else changes: the tab and window stay open.
		if (!getDocumentPane().close(showWelcome)) {
			return;
		}

		if (isSignatureToolActive()) {
			parent.getSelectToolButton().doClick();
		}
		LayoutRecord tj = actionSupport.findLayoutRecord(source);
		// The layout of the view being closed is saved in the record for that source.
		if (tj != null)
			tj.setPageLayout(fd.getPageLayout()); // update page layout of previous view

		// With more than one tab, only the active tab closes. On the last tab, the welcome view is
		// shown when this is the last window and the platform is not Mac. Otherwise the whole
		// window closes.
		if (parent.getTabCount() > 1) {
			parent.closeActiveTab();
		} else {
			if (actionSupport.getWindowCount() <= 1 && !OsUtil.isMac()) {
				closing = true;
				getDocumentPane().getToolbar().getWelcomeButton().doClick();
				// release memory once the last document is closed
				new Thread(new Runnable() {
					public void run() {
						System.gc();
					}
				}).start();

			} else {
				actionSupport.closeWindow(this);
			}
		}
	}

	private void compareSideBySide() {
		if (!hasDocument()) {
			getMainFrame().getSideBySideButton().setSelected(false);
			return;
		}

		// whether we are in compare mode displaying two documents side-by side
		boolean comparing = ((EditorPane) getDocumentPane()).isSideBySideMode();

		if (comparing) {
			((EditorPane) getDocumentPane()).exitSideBySide();
		} else {
			EditableDocument compareDoc = null;

			// if already a document is displaying in overlay mode the compare
			// to is this document
			if (((EditorPane) getDocumentPane()).isOverlayMode()) {
				compareDoc = ((EditorPane) getDocumentPane()).getCompareDocument();
			}
			// A document already shown in the other compare mode is reused, and no file is asked
			// for.
			if (compareDoc == null) {

				FileFilter[] advFileFilters = ImportUtil.getCompareFileFilters();

				// Get the file
				File compareFile = FileNameUtil.chooseFile(parent, null, false,
						FileNameUtil.SIDE_BY_SIDE_DIALOG, advFileFilters, advFileFilters[0], null);
				// A null file means the chooser was cancelled. Choosing the current document's
				// file is refused with a warning, and so is any file when no document is open.
				if (!isValidCompareFile(compareFile)) {
					getMainFrame().getSideBySideButton().setSelected(false);
					return;
				}

				String ext = FileTypes.getExtension(compareFile);
				// The extension may be null. It is lowercased so "PDF" also opens directly, and
				// any other type is converted to PDF first.
				if (ext != null) {
					ext = ext.toLowerCase();
				}

				try {
					if ("pdf".equals(ext)) {
						compareDoc = DocumentView.openDocument(
								new FileDocumentSource(compareFile),
								getDocumentPane());
		
						// if comparison file is a PDF, remember last folder visited
						rememberCompareSource(compareFile, compareDoc);
					} else {
						compareDoc = ImportUtil.convertToPdf(compareFile, actionSupport);
					}
				} catch (Exception ex) {
					Debug.log(ex);
					showError(Messages.MessageLookup.getString("CompareSideBySide"), ex);
					return;
				}
			}

			CompareSettings cs = getDocumentView().getStudioSettings().getCompareSettings();

			// mode 1: side by side
			((EditorPane) getDocumentPane()).startCompare(compareDoc,
					1, cs);
		}
	}

	private void compareOverlay() {
		if (!hasDocument()) {
			return;
		}
		// Check if we are in compare overlay mode
		if (((EditorPane) getDocumentPane()).isOverlayMode())
		{
			((EditorPane) getDocumentPane()).exitOverlay();
		} else {

			// not in compare mode, switch to compare mode, and ask for
			// compare document
			EditableDocument compareDoc = null;

			// if already a document is displaying side-by-side, the compare to
			// this document
			if (((EditorPane) getDocumentPane()).isSideBySideMode()) {
				compareDoc = ((EditorPane) getDocumentPane()).getCompareDocument();
			}
			if (compareDoc == null) {

				FileFilter[] advFileFilters = ImportUtil.getCompareFileFilters();

				// Get the compare file
				File compareFile = FileNameUtil.chooseFile(parent, null, true,
						FileNameUtil.OVERLAY_DIALOG, advFileFilters, advFileFilters[0], null);
				if (!isValidCompareFile(compareFile))
					return;

				String ext = FileTypes.getExtension(compareFile);

				try {
					if (TextUtil.equalsIgnoreCase(ext, "pdf")) {
						compareDoc = DocumentView.openDocument(
								new FileDocumentSource(compareFile),
								getDocumentPane());

						// if comparison file is a PDF, remember last folder visited
						rememberCompareSource(compareFile, compareDoc);
					} else {
						compareDoc = ImportUtil.convertToPdf(compareFile, actionSupport);
					}
				} catch (Exception ex) {
					showError(Messages.MessageLookup.getString("CompareOverlay"),
							ex);
					return;
				}

				if (compareDoc == null)
					return;
			}

			CompareSettings cs = getDocumentView().getStudioSettings().getCompareSettings();

			// mode 0: overlay
			((EditorPane) getDocumentPane()).startCompare(compareDoc,
					0, cs);
		}
	}

	private void compareDocuments() {
		if (!hasDocument()) {
			this.clearCompareSelection();
			return;
		}

		if (((EditorPane) getDocumentPane()).isCompareMode()) {
			((EditorPane) getDocumentPane()).exitCompare();
		} else {
			// not in compare mode, switch to compare mode

			CompareSettings cs = getDocumentView().getStudioSettings().getCompareSettings();

			// mode 2: compare, without a document chosen yet
			((EditorPane) getDocumentPane()).startCompare(null,
					2, cs);
		}
	}
	
	public void clearCompareSelection() {
		getMainFrame().getCompareButton().setSelected(false);
	}
	

	private void rememberCompareSource(File compareFile, EditableDocument compareDoc) {
		// remember compare-to document, but only if not same file as origin doc, i.e. we compare an openoffice -> pdf converted doc to the source doc
		String compareDocFile = compareDoc.getPDFSource().getPath();
		
		if (compareDocFile != null && !actionSupport.getActiveFilePath().equals(compareDocFile)) {
			// record last compare-to file, on latest tab 
			actionSupport.recordCompareFile(compareDoc, compareDocFile, compareFile, parent);
		}
	}

	private boolean isValidCompareFile(File compareFile) {
		if (compareFile == null) {
			return false;
		}

		// make sure that compared file if not the same as the current document
		EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc != null && !compareFile.equals(doc.getFile())) {
			return true;
		} else {
			// Show dialog indicating that user should select a different file
			Dialogs.showWarning(parent, Messages.MessageLookup
					.getString("SelectValidCompareFile"));
			return false;
		}
	}

	private void showRubberStampProperties(String ident) {
		// Only the "RubberStamp" ident is handled. Any other value does nothing.
		if (ident.equals("RubberStamp")) {
			StampPropertiesDialog p = new StampPropertiesDialog();
			p.showDialog(parent, LabelResources.getString("RubberStamp") + " - " + UiStrings.getString("ToolProperties"), true);
		}
	}
	
	private void applyRubberStampSetting(String ident, boolean select) {
		if (ident.equals("RubberStamp")) {
			StampToolSettings.setSelected(select);
			// check to see if rubber stamp is set to newly-selected stamp:
			if (getViewerSettings().getSelectedStamp() != null) {
				applyStamp(getViewerSettings().getSelectedStamp());
			}
		} 
	}

	private void signOrCertify(final boolean mode, boolean sign) {
		final EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocument();
			selectActiveViewMode();
			return;
		}
		
		// The edit lock covers the whole method. The finally block releases it on every path,
		// including the early return when signatures already exist.
		DocumentHelper.getEditLock(doc).lock((EditorPane) getDocumentPane());
		
		try {
			// Provider loading runs on its own thread while the fields are counted. Nothing here
			// waits for it.
			Thread backThread = new Thread() {
				public void run() {
					ProviderLoader.preload();
				}
			};
			backThread.start();
	
			int unsignedFields = 0;
			int signedFields = 0;
			SignatureField field = null;
	
			AcroFormImpl acroForm = doc.getAcroForm();
			if (acroForm != null && acroForm.getSignatureFields() != null) {
				// After the loop, field is the last unsigned field found. It is used only when
				// exactly one is unsigned.
				for (int index = 0; index < acroForm.getSignatureFields().size(); index++) {
					SignatureField candidate = (SignatureField) acroForm.getSignatureFields().get(index);
					if (!candidate.isSigned()) {
						unsignedFields++;
						field = candidate;
					} else
						signedFields++;
				}
			}
	
			// With mode set, any field that is already signed stops the operation.
			if (mode && signedFields > 0) {
				Dialogs.showWarning(parent,
						LabelResources.getString("CertifyingMustBeFirst"));
				return;
			} else if (mode && !sign) {
				// The new field gets a zero-size rectangle on the current page. The page number is
				// made zero-based with -1, and the name starts from "Signature1" and is made
				// unique against the form.
				String sigFieldName = "Signature1";
				if (acroForm != null)
					sigFieldName = ((EditableAcroForm) acroForm).getUniqueFieldName(sigFieldName);
	
				try {
					EditablePage iPage = (EditablePage) doc.getIPage(getDocumentPane()
							.getPageNumber() - 1);
					SignatureField sigField = iPage.addSignatureField(
							sigFieldName, new Rectangle2D.Double(0., 0., 0., 0.));
					signField(sigField, mode);
				} catch (PDFException e) {
					e.printStackTrace();
				}
				selectActiveViewMode();
			} else if (unsignedFields == 0) {
				// create a signature form field on the page interactively.
				if (Dialogs.showConfirm(parent,
						Messages.MessageLookup.getString("ClickAndDragToSign"),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					SignatureFieldTool newSigTool = new SignatureFieldTool(mode);
					newSigTool.setSignatureHandler(actionSupport.getSignatureHandler());
					newSigTool
							.start(getDocumentPane(),
									(GlassLayer) getDocumentPane()
											.getRootPane().getGlassPane());
				} else {
					selectActiveViewMode();
				}
			} else if (unsignedFields == 1) {
				// sign the only unsigned field
				WidgetAnnotation fw = (WidgetAnnotation) field.getWidgets().get(0);
				// Scroll only if the widget has a size. A zero-size widget has nothing to show.
				if (fw.getRectangle().getWidth() > 0 || fw.getRectangle().getHeight() > 0)
					getDocumentPane().scrollToWidget(fw);
				signField(field, mode);
				selectActiveViewMode();
	
			} else if (unsignedFields > 1) {
				Dialogs.showInfo(parent, Messages.MessageLookup.getString("MultipleSignatureFields"));
				selectActiveViewMode();
			}
		} finally {
			actionSupport.updateActions(parent);
			DocumentHelper.getEditLock(doc).unlock((EditorPane) getDocumentPane());
		}
	}

	private void signField(SignatureField field, boolean mode) {
		// When a signature handler is set, it does the signing. Otherwise the pane applies the
		// signature itself, and failures are shown to the user.
		if (actionSupport.getSignatureHandler() != null) {
			actionSupport.getSignatureHandler().sign(parent, getDocumentPane(), field, mode, false);
		} else {
			try {
				getDocumentPane().applySignature(field);
			} catch (PDFException e) {
				Dialogs.showError(parent,
						UiStrings.getString("SignDocument"), e.getMessage(), e);
			}
		}
	}

	private void sanitizeDocument() {

		EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		DocumentSource source = doc.getPDFSource();

		// The copy is built by reopening the document from its source, not from the pane. Unsaved
		// edits, or a source held only in memory, would not be what gets sanitized, so the user
		// must save first.
		if (doc.isModified() || (source instanceof MemoryDocumentSource)) {
			Dialogs.showWarning(getDocumentPane(), Messages.MessageLookup.getString("SaveBeforeSanitize"));
			return;
		}

		// check the permissions needed to sanitize
		try {
			PermissionUtil.checkCanModify(doc);
			PermissionUtil.checkCanAnnotate(doc);
			PermissionUtil.checkCanFillForms(doc);
			PermissionUtil.checkCanAssemble(doc);
		} catch (PDFPermissionException e) {
			showError(null, e);
			return;
		}


		if (getViewerSettings().isConfirmSanitize()) {
			MessageCheckPanel sanitizeDlg = new MessageCheckPanel(getSanitizeRemovalText());

			int confirm = Dialogs.showOptionDialog(getDocumentPane(), sanitizeDlg, 2,
					0, Messages.MessageLookup.getString("Sanitize"), 3);

			// The checkbox choice is stored whether the user confirms or cancels.
			getViewerSettings().setConfirmSanitize(sanitizeDlg.isChecked());
			
			if (confirm != JOptionPane.OK_OPTION) {
				return;
			}
		}

		// The suggested file name adds "_sanitized" before the extension of the source path.
		File sanFile = FileNameUtil.chooseFile(parent, insertBeforeExtension(
				source.getPath(), "_sanitized"), true, FileNameUtil.SANITIZE_DIALOG,
				FileTypes.getPdfFilters(), FileTypes.getPdfFilters()[0], "pdf");
		
		if (sanFile != null) {
			try {
				EditableDocument sanCopy = buildSanitizedCopy(source);
				sanCopy.saveAs(sanFile.getAbsolutePath());
				getDocumentPane().openFile(sanFile.getAbsolutePath());
			} catch (Throwable t) {
				showError(Messages.MessageLookup.getString("Sanitize"), t);
				Debug.log(t);

			}
		}
	}

	private EditableDocument buildSanitizedCopy(DocumentSource source) throws Exception {
		File tmpFolder = null;
		FileOutputStream fos = null;
		FileInputStream fis1 = null;

		ProgressMonitor progressDlg = ProgressMonitor.create(parent, Messages.MessageLookup.getString("Sanitize"));
		progressDlg.getCancelButton().setVisible(false);
		progressDlg.setVisible(true);

		EditableDocument srcDoc = DocumentView.openDocument(source, null);
		DocumentPreparer.prepare(srcDoc);

		EditableDocument newDoc = DocumentView.createDocument();
		try {
			tmpFolder = OsUtil.createTempFolder();
			
			int pageCount = srcDoc.getPageCount();
			// The loop also stops once the progress dialog is no longer active. Its cancel button
			// is hidden above.
			for (int i = 0; i < pageCount && progressDlg.isActive(); i++) {
				
				// Percent done uses integer division: page 3 of 8 gives 300/8 = 37, and the last
				// page always gives 100. With zero pages the loop never runs, so nothing divides
				// by zero.
				progressDlg.setProgress((i+1)*100/pageCount,  LabelResources.getString("Page") + " " + (i + 1) + "  (" + (i + 1) + " " + LabelResources.getString("of") + " " + pageCount + ")");
				
				// render each page to an image at 150 dpi and add it as a new page
				File tmpFile = File.createTempFile("tmp_"
						+ TextUtil.getBaseName(srcDoc.getPDFSource().getPath()), null, tmpFolder);
				EditablePage page = srcDoc.getEditPage(i);
				fos = new FileOutputStream(tmpFile);
				// Each page becomes a 150 dpi image that is appended as a new image page. The copy
				// keeps only what renders into the image, and none of the source page objects.
				page.writeImage(fos, 150);
				fos.flush();
				fos.close();

				fis1 = new FileInputStream(tmpFile);
				ImageImporter.appendImagePage(newDoc, fis1, 150, 4);
				fis1.close();
			}

			DocumentHelper.clean(newDoc);
			
			// remove creation date
			newDoc.getDocumentInfo().setCreationDate(null);
			
			// remove xmp
			// first remove raw metadata object
			PdfObject metadataObj = DocumentHelper.getCatalog(newDoc).removeEntry("Metadata");
		
			// remove xmp from document info dict
			newDoc.getDocumentInfo().setXMPMetadata(null);
			
			// discard the metadata stream
			if (metadataObj instanceof PdfStream) {
				((PdfStream) metadataObj).getOwner().removeObject((PdfStream) metadataObj);
			}
			
			// also Discard embedded search index
			DocumentHelper.setEmbeddedIndex(newDoc, false);
			
		} finally {
			progressDlg.dispose();
			
			// These close the streams again in case an exception came between opening and closing
			// them inside the loop.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Debug.log(e);
			}

			try {
				if (fis1 != null) {
					fis1.close();
				}
			} catch (IOException e) {
				Debug.log(e);
			}

			// Files are deleted before the folder because File.delete does not remove a directory
			// that still has entries. listFiles returns null if the folder cannot be read.
			if (tmpFolder != null) {
				File[] files = tmpFolder.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				tmpFolder.delete();
			}
		}
		return newDoc;
	}

	private String getSanitizeRemovalText() {
		String b = "\u2022   ";
		StringBuilder sb = new StringBuilder(Messages.MessageLookup.getString("SanitizeRemoval") + ":\n\n");
		sb.append(b + LabelResources.getString("Metadata") + "\n");
		sb.append(b + LabelResources.getString("DocumentInfo") + "\n");
		sb.append(b + LabelResources.getString("Attachments") + "\n");
		sb.append(b + LabelResources.getString("JavaScriptActions") + "\n");
		sb.append(b + LabelResources.getString("Links") + "\n");
		sb.append(b + LabelResources.getString("FormFields") + "\n");
		sb.append(b + LabelResources.getString("Comments") + "\n");
		sb.append(b + Messages.MessageLookup.getString("UnusedResources") + "\n");
		sb.append(b + Messages.MessageLookup.getString("UnreferencedData") + "\n");
		sb.append(b + Messages.MessageLookup.getString("HiddenLayers") + "\n");
		sb.append(b + Messages.MessageLookup.getString("HiddenData") + "\n");
		sb.append(b + Messages.MessageLookup.getString("OverlappingObjects") + "\n");
		sb.append(b + Messages.MessageLookup.getString("EmbeddedSearchIndexes") + "\n");
		return sb.toString();
	}

	@Override
	protected void runPreflight() {
		// Without a document only a message is shown. Otherwise the preview is stopped before the
		// preflight task starts.
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
		} else {
			// Stop preview service
			if (previewHandler != null && getDocumentPane().getDocument() != null) {
				previewHandler.stop();
			}
	
			PreflightTask np = new PreflightTask(this,
					(EditableDocument) getDocumentPane().getDocument());
			np.start();
		}
	}

}
