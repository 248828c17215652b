/*
 * Extends the notes bean with page-content editing, redaction, colour output preview and document
 * comparison. A static key state, set by the setKey methods, chooses the full or demo version
 * string that getVersion and getProducer report. actionPerformed sends content-edit,
 * coloured-redaction, redaction and sticky-tool commands to this class and passes the rest to the
 * inherited handler. Overlay, side-by-side, split-view comparison and output preview are treated
 * as exclusive modes: each start first stops the active mode, and applyViewState swaps renderState
 * and repaints every page. A non-null viewer field marks the active comparison, and start and stop
 * events go to the registered listeners.
 */
package com.solvalio.pdfEditor;

import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.logging.Logger;
import com.solvalio.support.ErrorReporter;
import com.solvalio.pdfEditor.handlers.RedactionHandler;
import com.solvalio.pdfEditor.select.ContentSelectTool;
import com.solvalio.pdfEditor.select.PgoManager;
import com.solvalio.pdfEditor.panels.editor.EditorPageViewPanel;
import com.solvalio.pdf.view.PageViewComponent;
import com.solvalio.page.view.NotesPageView;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.info.BuildInfo;
import com.solvalio.pdf.util.BeanStateUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.common.ProgressTracker;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.compare.CompareListener;
import com.solvalio.pdf.compare.CompareOverlayOptions;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PrintRenderer;
import com.solvalio.notes.compare.CompareOverlayPanel;
import com.solvalio.notes.compare.SyncedNotesPanel;
import com.solvalio.pdfEditor.outputpreview.NamedColorSpace;
import com.solvalio.pdfEditor.outputpreview.OutputPreviewListener;
import com.solvalio.pdfEditor.outputpreview.OutputPreviewOptions;
import com.solvalio.viewer.color.OutputPreviewDialog;
import com.solvalio.viewer.color.VisualColorSpace;
import com.solvalio.viewer.color.profiles.ProfileLookup;
import com.solvalio.notes.panels.impl.NotesDocumentPanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.notes.panels.impl.NotesCommentsPanel;
import com.solvalio.redaction.RedactionApplier;
import com.solvalio.pdfNotes.AnnotToolbar;
import com.solvalio.notes.GridSettings;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.notes.RulerSettings;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.notes.defaults.RedactionToolDefaults;
import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.viewer.ViewerLicense;
import com.solvalio.pdfViewer.render.CompareOverlayState;
import com.solvalio.pdfViewer.render.OutputPreviewState;
import com.solvalio.pdfViewer.render.RenderState;
import com.solvalio.pdfViewer.render.SideBySideState;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PDFEditorBean extends PDFNotesBean {
	private static final String PRODUCT_NAME = "jPDFEditor"; //$NON-NLS-1$
	private static final String VERSION_STRING = PRODUCT_NAME + " " + BuildInfo.VERSION; //$NON-NLS-1$
	private static final String DEMO_VERSION_STRING = VERSION_STRING + " - " + NotesMessages.bundle.getString("DemoVersion"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Shared by every bean in the process: -1 until a key passes validation, then
	 * ErrorReporter.FULL_LICENSE; getVersion compares against it to choose between the demo and
	 * full strings.
	 */
	private static int keyState = -1;

	/**
	 * Created on first use by getPGOManager and handed to both the editor page view panel and the
	 * content select tool, so both work with one manager per bean.
	 */
	private PgoManager pgoManager;

	protected static final String CONTENT_EDIT_COMMAND = "ContentEdit"; //$NON-NLS-1$
	/**
	 * Created on first use by getContentSelectTool; save, saveAs, finishEditing and
	 * deactivateContentSelect deactivate it only when it exists.
	 */
	private ContentSelectTool contentSelectTool;

	/*
	 * To indicate number of pastes that we've sequentially performed. This
	 * enables to keep pasted objects from landing exactly on top of eachother
	 */
	private int pasteCount = 0;
	/*
	 * To remember the last page index into which we pasted
	 */
	private int lastPasteIndex = -1;
	/*
	 * To remember the last item pasted, as the string form of the transferable
	 */
	private String lastPasteKey = ""; //$NON-NLS-1$
	
	/**
	 * Mode values for startCompare; the value 2 there starts the split view, and any other value
	 * starts nothing.
	 */
	public final static int MODE_COMPARE_OVERLAY = 0;
	public final static int MODE_COMPARE_SIDEBYSIDE = 1;

	/**
	 * Non-null only while the output preview dialog is open; stopOutputPreview disposes it and
	 * clears the field.
	 */
	private OutputPreviewDialog outputPreviewController;
	private OutputPreviewOptions outputPreviewOptions;
	private CompareOverlayPanel compareOverlayViewer;
	/**
	 * Read by getCompareDocument only while compareOverlayViewer is set.
	 */
	private PdfDocument compareDocument;
	private SyncedNotesPanel compareSideBySideViewer;
	private CompareOverlayOptions overlayOptions;
	/**
	 * A Vector accepts duplicates, so a listener added twice is called twice per event, and one
	 * remove drops only one of those copies.
	 */
	private Vector<CompareListener> compareListeners = new Vector<CompareListener>();
	private Vector<OutputPreviewListener> outputPreviewListeners = new Vector<OutputPreviewListener>();
	/**
	 * Set while a split view of the same document is open; its secondary bean shows the bean's own
	 * document.
	 */
	private SyncedNotesPanel compareSplitViewer;

	public static String getVersion() {
		return keyState != ErrorReporter.FULL_LICENSE ? DEMO_VERSION_STRING : VERSION_STRING;
	}

	/**
	 * A key that fails validation sets keyState back to -1 even after an earlier key passed, and
	 * the result is pushed to the inherited license state and to ViewerLicense so both agree with
	 * this class.
	 */
	public static boolean setKey(String key) {
		boolean ok = ErrorReporter.validateKey(key, (byte) 30);
		keyState = ok ? ErrorReporter.FULL_LICENSE : -1;

		setLicenseState(keyState);
		ViewerLicense.setKeyState(keyState);

		return ok;
	}

	/**
	 * Same as setKey, except the applet is passed to validation.
	 */
	public static boolean setAppletKey(String key, Applet applet) {
		boolean ok = ErrorReporter.validateKey(key, (byte) 30, applet);
		keyState = ok ? ErrorReporter.FULL_LICENSE : -1;

		setLicenseState(keyState);
		ViewerLicense.setKeyState(keyState);

		return ok;
	}

	/**
	 * Validates exactly as setKey does.
	 */
	public static boolean setWebstartKey(String key) {
		boolean ok = ErrorReporter.validateKey(key, (byte) 30);
		keyState = ok ? ErrorReporter.FULL_LICENSE : -1;

		setLicenseState(keyState);
		ViewerLicense.setKeyState(keyState);

		return ok;
	}

	@Override
	public PdfDocumentReader getDocument() {
		// The inherited document is cast, so any document that is not a PdfDocumentReader throws
		// ClassCastException here.
		return (PdfDocumentReader) super.getDocument();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The content-edit branch runs even without a document, and performContentEdit then falls
		// back to the hand tool; the other branches of this class need a document.
		boolean hasDocument = getDocument() != null;

		if (ae.getActionCommand().startsWith(CONTENT_EDIT_COMMAND)) {

			initNoCancelActions();
			checkCancelDrawTools(ae);

			// The mode title is the command with the prefix removed, so the toolbar's plain
			// "ContentEdit" command yields an empty title.
			performContentEdit(ae.getActionCommand().replace(CONTENT_EDIT_COMMAND, "")); //$NON-NLS-1$
		} else if (ae.getActionCommand().startsWith(Color.class.getName())
				&& hasDocument) {

			// The colour value is the text between the first '[' and the first ']' of the command,
			// converted by ColorUtil.toInt; the text after ']' decides whether it is used for a
			// redaction.
			Color c = new Color(ColorUtil.toInt((Object) ae.getActionCommand()
					.substring(
							ae.getActionCommand().indexOf('[') + 1,
							ae.getActionCommand().indexOf(']'))));

			if (ColorUtil.isEqual(ae.getActionCommand().substring(
					ae.getActionCommand().indexOf(']') + 1),
					"Redaction")) { //$NON-NLS-1$
				// Without permission to modify, the tools are deselected, so the pressed toggle
				// button does not stay selected.
				if (!PermissionChecks.canModify(getDocument(), this)) {
					deselectTools();
				} else {

					checkCancelDrawTools(ae);
					getSelectionHandler().clearSelection();

					openRedactionEditor(null, c);
				}
			} else {
				super.actionPerformed(ae);
			}
		} else if (hasDocument
				&& ae.getActionCommand() == "Redaction") { //$NON-NLS-1$
			if (!PermissionChecks.canModify(getDocument(), this)) {
				deselectTools();
			} else {
				checkCancelDrawTools(ae);

				getSelectionHandler().clearSelection();

				// A RedactAnnotation as the event source means an existing redaction is edited;
				// any other source starts a new one.
				if (ae.getSource() instanceof RedactAnnotation) {
					startRedaction((RedactAnnotation) ae.getSource());
				} else {
					startRedaction();
				}
			}
		} else if (ae.getActionCommand().startsWith("ToolSticky") && hasDocument) { //$NON-NLS-1$
			// The text after "ToolSticky" names the tool, and the sticky flag comes from the
			// toolbar's sticky check box.
			setToolSticky(ae.getActionCommand().substring("ToolSticky".length()), //$NON-NLS-1$
					getAnnotToolbar().getJcbmToolSticky().isSelected());
		} else {
			super.actionPerformed(ae);
		}
	}

	/**
	 * Cancels an active content edit tool when another toolbar button is
	 * pressed, and clicks that button again once the tool is gone.
	 * 
	 * @param event
	 * @return true if the content edit tool was canceled
	 */
	@Override
	protected boolean checkCancelDrawTools(ActionEvent event) {
		// The root pane's glass pane must be a PageView, or this cast throws.
		AnnotationTool activeTool = ((PageView) getRootPane().getGlassPane()).getActiveTool();

		// The tool is cancelled only when content editing is active, the command is not a
		// content-edit one, the "ToolNoCancel" client property is a Vector not naming this
		// command, and the source is a button; otherwise the inherited check decides.
		if (activeTool != null
				&& activeTool instanceof ContentSelectTool
				&& !event.getActionCommand().startsWith(CONTENT_EDIT_COMMAND)
				&& getClientProperty("ToolNoCancel") != null //$NON-NLS-1$
				&& getClientProperty("ToolNoCancel") instanceof Vector<?> //$NON-NLS-1$
				&& !((Vector<?>) getClientProperty("ToolNoCancel")) //$NON-NLS-1$
						.contains(event.getActionCommand())
				&& event.getSource() != null
				&& event.getSource() instanceof AbstractButton) {

			activeTool.deactivate();

			final AbstractButton button = (AbstractButton) event.getSource();

			// The click is replayed later on the event queue, after the current event has
			// finished, so the button's own action runs again with the content tool already gone.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					button.doClick();
				}
			});

			// true tells the caller that the event is being replayed through the button.
			return true;
		} else {
			return super.checkCancelDrawTools(event);
		}
	}

	/**
	 * Activate Redaction Tool
	 */
	private void startRedaction() {
		openRedactionEditor((RedactAnnotation) null, null);
	}

	/**
	 * Activate Redaction Tool
	 */
	private void startRedaction(RedactAnnotation redactionToEdit) {
		openRedactionEditor(redactionToEdit, null);
	}

	/**
	 * Editor for Redaction Tool
	 */
	private void openRedactionEditor(RedactAnnotation redactionToEdit, Color overlayColor) {
		if (getDocument() != null) {
			// A new handler is built on each activation, so settings from an earlier redaction
			// editor do not carry over.
			RedactionHandler editor = new RedactionHandler(this, false);
			
			// A redaction given, or one of the color chosen, lends its overlay color to the next
			// one marked.
			if (redactionToEdit != null || overlayColor != null) {
				// With only a colour given, a new annotation serves as the template, so the chosen
				// colour is set on that template rather than on any existing redaction.
				RedactAnnotation template = redactionToEdit != null ? redactionToEdit : new RedactAnnotation(0, (com.solvalio.pdf.fonts.ResourceContext) getDocument().getContentSource());
				if (overlayColor != null) {
					template.setInteriorColor(overlayColor);
				}
				editor.setAnnotationCallback(template);
			}

			editor.activate(this, (PageView) getRootPane().getGlassPane());
		} else {
			// With no document open, the hand tool is selected again so no redaction tool appears
			// active.
			getStandardToolbar().getHandTool().setSelected(true);
		}
	}
	
	@Override
	protected AnnotToolbar createAnnotToolbar() {
		// Both extra buttons send their commands back to this bean's actionPerformed and join the
		// tool button group with the inherited tools.
		AnnotToolbarEditor annotationToolbar = new AnnotToolbarEditor();

		annotationToolbar.getjbContentEdit().setActionCommand(
				CONTENT_EDIT_COMMAND);
		annotationToolbar.getjbContentEdit().addActionListener(this);
		getToolButtonGroup().add(annotationToolbar.getjbContentEdit());

		annotationToolbar.getjbRedaction().setActionCommand("Redaction"); //$NON-NLS-1$
		annotationToolbar.getjbRedaction().addActionListener(this);
		getToolButtonGroup().add(annotationToolbar.getjbRedaction());

		
		return annotationToolbar;
	}

	private void performContentEdit(String title) {
		if (getDocument() != null) {
			// The permission check runs before the mode is set and the tool is activated.
			com.solvalio.pdf.document.PermissionChecks.checkDocumentEditing(getDocument(), this);

			// activate the content edit tool in the mode the title names (text and images without one)
			getPGOManager().setCurrentMode(ColorUtil.toInt(title, 16));
			getContentSelectTool().activate(this, (PageView) getRootPane().getGlassPane(), getPGOManager(), title);
		} else {
			getStandardToolbar().getHandTool().setSelected(true);
		}
	}

	protected PgoManager getPGOManager() {
		if (pgoManager == null) {
			// Creating the manager here, and not in the constructor, lets initPageViewPane obtain
			// it while the page view pane is being built.
			pgoManager = new PgoManager(this);
		}

		return pgoManager;
	}

	ContentSelectTool getContentSelectTool() {
		if (contentSelectTool == null) {
			contentSelectTool = new ContentSelectTool();

			// The tool is registered for PDF events once, when it is created, so repeated calls do
			// not register it again.
			addPDFListener(contentSelectTool);
		}

		return contentSelectTool;
	}

	public NotesDocumentPanel getPageViewPanelEditor() {
		// Relies on initPageViewPane creating a NotesDocumentPanel; otherwise the cast fails.
		if (pageViewPanel == null) {
			initPageViewPane();
		}

		return (NotesDocumentPanel) pageViewPanel;
	}
	
	@Override
	protected void initPageViewPane() {
		// The panel is given the shared manager, which getPGOManager creates on demand if needed.
		pageViewPanel = new EditorPageViewPanel(this, getPGOManager());
	}

	/**
	 * Pastes what the clipboard holds, as Ctrl+V does.
	 */
	public void paste() {
		pasteFromClipboard();
	}
	
	@Override
	public void pasteFromClipboard() {
		try {
			// Any failure, including reading the clipboard or converting its data, is caught
			// below, logged and reported in an error dialog.
			Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

			// Only page content copied with the content edit tool goes to that tool. Anything else
			// is handled by the inherited paste.
			if (transferable != null && transferable.isDataFlavorSupported(PgoManager.FLAVOR)) {
				pasteTransferable(transferable);
			} else {
				super.pasteFromClipboard();
			}
		} catch (Exception e) {
			Logger.logError(e);
			MessageDialog.showErrorWithStack(this, Messages.bundle.getString("Paste") + ": " + e.getMessage(), e);//$NON-NLS-1$ 
		}
	}

	/**
	 * Pastes the page content copied onto the page shown: a first paste onto the page copied from
	 * 20 units right of and below the copy, each further one 20 units on.
	 */
	@SuppressWarnings("unchecked")
	private void pasteTransferable(Transferable transferable) throws PDFException, UnsupportedFlavorException, IOException {
		if (getDocument() == null) {
			return;
		}
		// The first copied item decides the source page below, so the list must hold at least one
		// item.
		List<com.solvalio.pdfEditor.select.CopiedContent> copied = (List<com.solvalio.pdfEditor.select.CopiedContent>) transferable.getTransferData(PgoManager.FLAVOR);
		int currentPageIndex = getPageNumber() - 1;
		// Offset trace: copying on page 3 and pasting there gives count 0, then 1 because the
		// source page matches, so the delta is 20 and the count becomes 2; a second paste there
		// uses 40. Pasting the same content on page 5 resets the count to 0, so it lands at the
		// copied position with delta 0, and the next paste on page 5 uses 20.
		if (!transferable.toString().equals(lastPasteKey) || currentPageIndex != lastPasteIndex) {
			pasteCount = 0;
		}
		if (pasteCount == 0 && copied.get(0).getSourcePage() == getDocument().getIPage(currentPageIndex)) {
			pasteCount = 1;
		}
		int delta = 20 * pasteCount;
		lastPasteIndex = currentPageIndex;
		lastPasteKey = transferable.toString();
		++pasteCount;

		ContentSelectTool obt = getContentSelectTool();
		if (!obt.isActive()) {
			// If the tool was deactivated, for example by a save, it is reactivated in the mode
			// last set on the manager before the objects are pasted.
			obt.activate(this, (PageView) getRootPane().getGlassPane(), getPGOManager(), getPGOManager().getCurrentMode() + ""); //$NON-NLS-1$
		}
		// down the page is down in PDF user space
		obt.pasteObjects(copied, (com.solvalio.document.OcrDocument) getDocument().getIPage(currentPageIndex),
				(PageViewComponent) getPageView(getPageNumber()), delta, -delta);
	}

	@Override
	public void documentChanged(DocumentEvent de) {
		// Only events of type 18 that carry a page index of zero or more repaint that one page;
		// every event then goes on to the inherited handler.
		if (de.getEventType() == 18) {
			int pageIndex = de.getPageIndex();
			if (pageIndex >= 0) {
				repaintPage(pageIndex);
			}
		}

		super.documentChanged(de);
	}

	void deactivateContentSelect() {
		// Does nothing if content editing was never used, since the tool is only created on
		// demand.
		if (contentSelectTool != null) {
			contentSelectTool.deactivate();
		}
	}

	@Override
	protected void initCommentPane() {
		commentsPanel = new NotesCommentsPanel(this, commentsParent, panelOptions, commentsOptions);
	}

	public void applyRedactionAnnotations() throws PDFException {
		// Runs without a progress tracker, so the loop in applyRedactions covers every page.
		applyRedactions(null);
	}

	void applyRedactions(ProgressTracker progress) throws PDFException {

		PdfDocument doc = getDocument();

		if (doc == null) {
			return;
		}

		// Both permission checks run before the user is asked, and cancelling the confirmation
		// leaves the document untouched.
		PermissionChecks.checkModify(doc);
		com.solvalio.pdf.document.PermissionChecks.ensureCanChangeDocument(doc);
		
		if (MessageDialog.showConfirm(this, NotesMessages.bundle.getString("ApplyAllRedactionsWarning"), MessageDialog.OK_CANCEL) != JOptionPane.OK_OPTION) { //$NON-NLS-1$
			return;
		}

		if (progress != null && progress instanceof ProgressDialog) {
			((ProgressDialog) progress).setVisible(true);
		}

		int pageCount = doc.getPageCount();
		boolean applied = false;

		// The loop continues while no tracker was given, or while the tracker is a ProgressDialog
		// that is still running, so closing the dialog stops it between pages.
		for (int i = 0; i < pageCount && (progress == null || (progress instanceof ProgressDialog && ((ProgressDialog) progress).isRunning())); i++) {

			if (progress != null) {
				// The integer percentage for 3 pages is 33, 66 and 100 for pages 1 to 3.
				progress.setProgress((i + 1) * 100 / pageCount, Messages.bundle.getString("Page") + " " + (i + 1) + " " + Messages.bundle.getString("of") + " " + pageCount); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			if (RedactionApplier.applyToPage(getDocument(), i)) {
				applied = true;
			}
		}

		// The refresh and the clearing of the undo list happen only when at least one page
		// actually changed; after that, earlier edits can no longer be undone.
		if (applied) {
			// A page changed, refresh the document
			refresh();

			getUndoManager().clearUndoList();
		}
	}
	
	@Override
	protected NotesPageView createPageView(IPDFPage pv) {
		// Pages are PageViewComponent instances, which pasteTransferable relies on when it casts
		// getPageView.
		return new PageViewComponent(pv, this, getRenderOptions(), pageViewListener);
	}

	/*
	 * Apply a single redaction annotation to its page.
	 */
	public void applyRedactionAnnotation(RedactAnnotation pr) throws PDFException {
		PdfDocument doc = getDocument();

		if (doc == null) {
			return;
		}

		// The redaction's page is the one whose annotations hold it; its marks are applied.
		int pageIndex = 0;
		// The search starts at page index 0 and stops at the first page whose annotations contain
		// the redaction; with 5 pages and the redaction on index 2 it stops at 2, and it never
		// goes past the last index, 4.
		while (pageIndex < doc.getPageCount() - 1 && !doc.getPage(pageIndex).getAnnotations().contains(pr)) {
			pageIndex++;
		}

		Set<Integer> changedPageIndecies = new HashSet<Integer>();
		changedPageIndecies.add(pageIndex);
		
		// All redactions on that page are applied, not only the one passed in; only that page is
		// repainted, and then the document is refreshed and the undo list cleared.
		if (RedactionApplier.applyToPage(getDocument(), pageIndex)){
			for (int pageNumber : changedPageIndecies) {
				repaintPage(pageNumber);
			}
			// A page changed, refresh the document
			refresh();

			getUndoManager().clearUndoList();
		}
	}

	@Override
	public boolean save() {
		// Any active content edit is ended before the inherited save writes the document.
		if (contentSelectTool != null) {
			contentSelectTool.deactivate();
		}

		return super.save();
	}

	@Override
	public boolean saveAs() {
		if (contentSelectTool != null) {
			contentSelectTool.deactivate();
		}

		return super.saveAs();
	}

	public BasePanel getBookmarkPanelEditor() {
		// Returns the same panel object as getBookmarkOptions.
		return getBookmarkOptions();
	}
	
	@Override
	protected void setToolSticky(String toolKey, boolean stickyOn) {
		if (toolKey.equals("Redaction")) { //$NON-NLS-1$
			// The sticky default is stored, and the redaction button is clicked so that the tool
			// is activated again.
			RedactionToolDefaults.setSticky(stickyOn);
			((AnnotToolbarEditor) getAnnotToolbar()).getjbRedaction().doClick();
		} else
			super.setToolSticky(toolKey, stickyOn);
	}

	public boolean setOutputPreview(ColorSpace colorSpace, boolean overPrint, Color profilePageColor) {

		// The profile is set on whichever render state is current, so this method depends on
		// applyViewState having installed the intended state first.
		renderState.setOutputProfile(colorSpace, overPrint, profilePageColor);

		try {
			renderState.applyProfile();

			// Pages are repainted by zero-based index, 0 to pageCount-1; any Throwable from
			// applying or repainting is logged, shown to the user, and reported as false.
			for (int i = 1; i <= getPageCount(); i++) {
				repaintPage(i - 1);
			}

			return true;
		} catch (Throwable t) {
			Logger.logError(t);
			showError(NotesMessages.bundle.getString("ErrorApplyingProfile"), t); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Start previewing the PDF when converted to the colorspaces specified in
	 * the {@code colorSpaces} list.
	 */
	public void startOutputPreview(List<NamedColorSpace> colorSpaces, OutputPreviewOptions options) {
		List<VisualColorSpace> spaces = new java.util.ArrayList<VisualColorSpace>();
		for (NamedColorSpace space : colorSpaces) {
			spaces.add(new VisualColorSpace(space.getName(), space.getColorSpace()));
		}
		// A side-by-side view that refuses to close cancels the preview, an overlay is stopped,
		// and an already running preview makes this call do nothing.
		if (isCompareSidebySide()) {
			if (!stopCompareSideBySide()) {
				return;
			}
		} else if (isCompareOverlay()) {
			stopCompareOverlay();
		} else if (isOutputPreviewActive()) {
			return;
		}
		
		applyViewState(new OutputPreviewState());

		java.awt.image.BufferedImage pageImage = null;
		try {
			// The current page is rendered at 72 for the dialog's preview image; if rendering
			// fails, the error is logged and the dialog gets null.
			pageImage = getDocument().getPage(getCurrentPageIndex()).renderImage(72);
		} catch (PDFException e) {
			Logger.logError(e);
		}
		outputPreviewOptions = options;
		// Each change of the dialog's profile proofs the pages in it.
		outputPreviewController = new OutputPreviewDialog(SwingUtilities.windowForComponent(this), spaces, null, pageImage,
				settings -> {
					// Colour space names that ProfileLookup cannot find are ignored, and the pages
					// keep their last profile.
					VisualColorSpace space = ProfileLookup.find(settings.getColorSpaceName());
					if (space != null) {
						setOutputPreview(space.getColorSpace(), settings.isSimulateOverprinting(), settings.getBackgroundColor());
					}
				});
		
		// Closing the dialog ends the preview; because stopOutputPreview clears the field right
		// after dispose, a windowClosed raised by that dispose finds it null and does nothing.
		WindowAdapter windowAdapter = new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				stopOutputPreview();
			}
		};
		
		// Add the close listener before showing the dialog
		outputPreviewController.addWindowListener(windowAdapter);
		
		// Show the output preview dialog
		outputPreviewController.setLocationRelativeTo(this);
		outputPreviewController.setVisible(true);
		fireOutputPreviewStarted();
	}

	public void stopOutputPreview() {
		if (outputPreviewController != null) {
			// The options are read before the cleanup so that listeners receive the settings the
			// preview ran with.
			OutputPreviewOptions options = outputPreviewOptions;
			outputPreviewController.dispose();
			outputPreviewController = null;

			// Reset the render state to the default
			applyViewState(RenderState.createDefault());
			// This runs after the default state is installed, so sRGB without overprint is set on
			// the new default state and not on the preview state.
			setOutputPreview(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, null);
			fireOutputPreviewStopped(options);
		}
	}

	@Override
	public void finishEditing(boolean resetForms) {
		super.finishEditing(resetForms);

		// Content editing is ended only after the inherited editing has finished.
		if (contentSelectTool != null) {
			contentSelectTool.deactivate();
		}
	}

	/**
	 * @param document
	 *            A second document to compare against
	 */
	private void startCompareOverlay(CompareOverlayOptions options, final PdfDocument document) {

		// Close any open overlap comparison windows
		if (compareOverlayViewer != null) {
			// An existing overlay is closed even if the new start is then abandoned because either
			// document is missing.
			compareOverlayViewer.close();
		}

		if (getDocument() == null || document == null) {
			return;
		}
		// View state for the overlay
		final CompareOverlayState overlayState = new CompareOverlayState(document, options);

		// The overlay is drawn over the pages of the bean's window.
		compareOverlayViewer = new CompareOverlayPanel(this, (PdfDocumentReader) document, options);
		compareDocument = document;
		applyViewState(overlayState);
		fireCompareOverlayStarted();
	}
	
	/**
	 * Replaces the shared renderState, repaints every page, records the state with BeanStateUtil,
	 * runs the stored pending action once and clears it, and then repaints the content pane.
	 */
	private void applyViewState(RenderState state) {
		renderState = state;
		for (int i = 1; i <= getPageCount(); i++) {
			repaintPage(i - 1);
		}
		BeanStateUtil.setRenderState(this, renderState);

		// Run the pending action, if any
		Action act = BeanStateUtil.getPendingAction(this);
		if (act != null) {
			executeAction(act);
			BeanStateUtil.clearPendingAction(this);
		}

		getRootPane().getContentPane().repaint();
	}
	
	public void stopCompareOverlay() {
		if (compareOverlayViewer != null) {
			compareOverlayViewer.close();
		}
		// The field is cleared, the default state applied and listeners told even when no overlay
		// was open.
		compareOverlayViewer = null;
		applyViewState(RenderState.createDefault());
		fireCompareOverlayStopped();
	}

	public boolean isCompareOverlay() {
		if (compareOverlayViewer != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the document we're comparing against
	 * @return null if no comparison is running
	 */
	public PdfDocument getCompareDocument() {
		if (compareOverlayViewer != null) {
			return compareDocument;
		} else if (compareSideBySideViewer != null) {
			return compareSideBySideViewer.getSecondaryBean().getDocument();
		} else {
			return null;
		}
	}
	
	@Override
	protected PrintRenderer createPrintable(PrinterJob pj, PrintRequestAttributeSet pa, PrintSettings ps){
		return new PrintRenderer(pj, getDocument(), pa, ps);
	}
	
	public boolean stopCompareSideBySide() {
		if (compareSideBySideViewer != null) {
			// The view state is saved before the layout is restored; if restoreOriginalLayout
			// refuses, the viewer stays and false tells callers to abort.
			BeanStateUtil.saveViewState(this);
			if (compareSideBySideViewer.restoreOriginalLayout()) {
				compareSideBySideViewer = null;
				applyViewState(RenderState.createDefault());
				fireCompareSideBySideStopped();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stop compare split view
	 * @return true if split view was stopped, false otherwise
	 */
	protected boolean stopCompareSplitView() {
		// The same as stopping side by side, except that no view state is saved and no listeners
		// are notified.
		if (compareSplitViewer != null) {
			if (compareSplitViewer.restoreOriginalLayout()) {
				compareSplitViewer = null;
				applyViewState(RenderState.createDefault());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks if comparing using compare split view
	 * @return true if comparing, false otherwise
	 */
	protected boolean isCompareSplitView() {
		return compareSplitViewer != null ? true : false;
	}

	/**
	 * @return the compare split view, null while none is open
	 */
	protected SyncedNotesPanel getCompareView() {
		return compareSplitViewer;
	}

	public boolean isCompareSidebySide() {
		if (compareSideBySideViewer != null) return true;
		else return false;
	}

	@Override
	public boolean close(boolean onUnload){
		// A side-by-side view that refuses to close keeps the document open; an overlay is stopped
		// only once the inherited close has succeeded.
		if (compareSideBySideViewer != null) {
			if (!stopCompareSideBySide()) {
				return false;
			}
		}
		boolean ok = super.close(onUnload);
		if (ok) {
			if (isCompareOverlay()) {
				stopCompareOverlay();
			}
		}
		return ok;
	}
	
	public void startCompare(final PdfDocument document, int mode, CompareOverlayOptions options) {
		// A null options object becomes a default one, and it is stored even when the mode matches
		// none of the branches.
		if (options == null) options = new CompareOverlayOptions();
		overlayOptions = options;
		
		// Since the modes are kept exclusive, this else-if chain stops the one mode that is
		// active; the new overlay is then built later on the event queue, after that shutdown.
		if (mode == MODE_COMPARE_OVERLAY) {			
			if(isCompareSidebySide()){							
				BeanStateUtil.saveViewState(PDFEditorBean.this);				
				if (!stopCompareSideBySide()) {
					return;
				}
			}
			else if(isCompareOverlay()){
				stopCompareOverlay();
			}
			else if (isOutputPreviewActive()) {
				stopOutputPreview();
			} else if (isCompareSplitView()) {
				stopCompareSplitView();
			}
			
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					startCompareOverlay(overlayOptions, document);
				}
				
			});
		} else if (mode == MODE_COMPARE_SIDEBYSIDE) {
			// The current page is captured before the old mode is stopped, and it is executed once
			// the new view exists so that the view opens on that page.
			final GoToAction act = new GoToAction(getCurrentPageIndex());
						
			if(isCompareOverlay()){
				stopCompareOverlay();
			}
			else if(isCompareSidebySide()){
				if (!stopCompareSideBySide()) {
					return;
				}
			}
			else if (isOutputPreviewActive()) {
				stopOutputPreview();
			} else if (isCompareSplitView()) {
				stopCompareSplitView();
			}
			
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					startCompareSideBySide(document);
					executeAction(act);
					// Raising viewerScale from 0.0 notifies listeners on the secondary bean of its
					// current scale.
					compareSideBySideViewer.getSecondaryBean().firePropertyChange("viewerScale", 0.0, compareSideBySideViewer.getSecondaryBean().getScale()); //$NON-NLS-1$
				}				
			});
			// Listeners are told that side by side has started before the deferred runnable builds
			// the viewer.
			fireCompareSideBySideStarted();
		} else if (mode == 2) {
			// Turn off all other on-going compare or output operations
			if (isCompareOverlay()) {
				stopCompareOverlay();
			} else if (isCompareSidebySide()) {
				stopCompareSideBySide();
			} else if (isOutputPreviewActive()) {
				stopOutputPreview();
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					startCompareSplitView();
				}
			});
		}
	}
	
	private boolean isOutputPreviewActive() {
		// Output preview is judged from the render state type, not from whether the dialog field
		// is set.
		return renderState instanceof OutputPreviewState;
	}
	
	private void startCompareSideBySide(PdfDocument compareDocument){
		compareSideBySideViewer = new SyncedNotesPanel(this);
		// The secondary bean shows the other document, while the primary keeps the bean's own
		// document.
		compareSideBySideViewer.getSecondaryBean().setDocument(compareDocument);
		applyViewState(new SideBySideState());
	}

	private void startCompareSplitView() {
		compareSplitViewer = new SyncedNotesPanel(this);
		// Both panes show the bean's own document.
		compareSplitViewer.getSecondaryBean().setDocument(getDocument());
		applyViewState(new SideBySideState());
	}
	
	public CompareOverlayOptions getOverlayOptions() {
		return overlayOptions;
	}
	
	public boolean addCompareListener(CompareListener cl) {
		return compareListeners.add(cl);
	}
	
	public boolean removeCompareListener(CompareListener cl) {
		return compareListeners.remove(cl);
	}
	
	public boolean addOutputPreviewListener(OutputPreviewListener opl) {
		return outputPreviewListeners.add(opl);
	}
	
	public boolean removeOutputPreviewListener(OutputPreviewListener opl) {
		return outputPreviewListeners.remove(opl);
	}
	
	private void fireCompareOverlayStarted() {
		// Listeners are called in the order they were added, by index over the Vector.
		for (int i=0; i<compareListeners.size(); i++) {
			compareListeners.get(i).compareOverlayStarted();
		}
	}
	
	private void fireCompareOverlayStopped() {
		for (int i=0; i<compareListeners.size(); i++) {
			compareListeners.get(i).compareOverlayStopped();
		}
	}
	
	private void fireCompareSideBySideStarted() {
		for (int i=0; i<compareListeners.size(); i++) {
			compareListeners.get(i).compareSideBySideStarted();
		}
	}
	
	private void fireCompareSideBySideStopped() {
		for (int i=0; i<compareListeners.size(); i++) {
			compareListeners.get(i).compareSideBySideStopped();
		}
	}
	
	private void fireOutputPreviewStarted() {
		for (int i=0; i<outputPreviewListeners.size(); i++) {
			outputPreviewListeners.get(i).outputPreviewStarted();
		}
	}
	
	private void fireOutputPreviewStopped(OutputPreviewOptions options) {
		for (int i=0; i<outputPreviewListeners.size(); i++) {
			outputPreviewListeners.get(i).outputPreviewStopped(options);
		}
	}
	

	@Override
	public void setGridSettings(GridSettings gridSettings) {
		super.setGridSettings(gridSettings);
		// The grid settings are passed on to the secondary pane of any open comparison viewer, so
		// both panes stay the same.
		if (compareSideBySideViewer != null) {
			compareSideBySideViewer.setSecondaryViewOptions(gridSettings);
		}
		
		if (compareSplitViewer != null) {
			compareSplitViewer.setSecondaryViewOptions(gridSettings);
		}
	}
	
	@Override
	public void setRulerSettings(RulerSettings rulerSettings) {
		super.setRulerSettings(rulerSettings);
		// Ruler settings reach the secondary pane through setSecondaryDisplayMode.
		if (compareSideBySideViewer != null) {
			compareSideBySideViewer.setSecondaryDisplayMode(rulerSettings);
		}
		if (compareSplitViewer != null) {
			compareSplitViewer.setSecondaryDisplayMode(rulerSettings);
		}
	}
	
	@Override
	/*
	 * When setting the document programmatically, if there is already a compare
	 * side-by-side or split viewer open, these viewers should be stopped to return
	 * pdf bean to its default state.
	 */
	public void setDocument(IPDFDocument newDoc, boolean isNewDoc) {
		// If either viewer refuses to close, the new document is not set and the call returns
		// without any report.
		if (compareSideBySideViewer == null || stopCompareSideBySide()) {
			if (compareSplitViewer == null || stopCompareSplitView()) {
				super.setDocument(newDoc, isNewDoc);
			}
		}
	}
	
	@Override
	protected int getThumbnailMargin() {
		return 85;
	}
	
	/**
	 * Changes only this class's key state, without validation and without updating ViewerLicense
	 * or the inherited license state the way setKey does.
	 */
	static void setKeyState(int keyState) {
		PDFEditorBean.keyState = keyState;
	}
	
	/**
	 * Command-line entry point that runs KeyRequestTool with this product's name and fixed build
	 * label, product code, key request file name and jar name.
	 */
	public static class KeyInfoEditor extends KeyRequestTool{
	    public static void main(String[] args){
	        final KeyInfoEditor kieb = new KeyInfoEditor();
	        kieb.runCommand(args, PRODUCT_NAME + " v2020R2.08", (byte) 30, //$NON-NLS-1$
	                "jPDFEditor.keyreq", "jPDFEditor.jar"); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	}	

	@Override
	protected String getProducer() {
		// The producer string follows the key state, giving the demo string until a key validates.
		return getVersion();
	}

}
