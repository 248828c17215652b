package com.solvalio.pdfStudio.gui;

import com.solvalio.document.DocumentPreparer;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.cleanup.DocumentCleaner;
import com.solvalio.log.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.edits.RotatePagesEdit;
import com.solvalio.notes.prefs.AuthorSettings;
import com.solvalio.notes.undo.Messages;
import com.solvalio.notes.undo.UndoHistory;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.common.PermissionUtils;
import com.solvalio.pdf.common.ProgressDialog;
import com.solvalio.pdf.common.StringUtils;
import com.solvalio.pdf.fields.Selectable;
import com.solvalio.pdf.fields.widgets.FormWidgetComponent;
import com.solvalio.pdf.fields.widgets.WidgetComponent;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.panel.DialogResult;
import com.solvalio.pdf.panel.PagePanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.panel.SelectionTool;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdfStudio.dock.FormDesignerDock;
import com.solvalio.pdfStudio.edit.EditableItem;
import com.solvalio.pdfStudio.edit.PageRangeItem;
import com.solvalio.pdfStudio.edit.ReplaceItem;
import com.solvalio.pdfStudio.imposition.ImpositionDialog;
import com.solvalio.pdfStudio.imposition.ImpositionProfile;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.PageSelection;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.registration.RegistrationCheck;
import com.solvalio.registration.RegistrationResult;
import com.solvalio.registration.events.ViewerObserver;
import com.solvalio.text.tools.TextSelectTool;
import com.solvalio.viewutil.ViewerRefresher;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class DocumentActions extends DocumentTabController implements PageNavigator, ViewerObserver {
	/**
	 * Constants for the Document-menu actions
	 */

	public static final String BATCH_RESIZE = "BatchResize"; //$NON-NLS-1$
	public static final String batchPdfxAction = "BatchPDFX"; //$NON-NLS-1$
	public static final String BATCH_FLATTEN_FIELDS = "BatchFlattenFields"; //$NON-NLS-1$
	public static final String IMPORT_FORM_XDP = "ImportFormXDP"; //$NON-NLS-1$
	public static final String EXPORT_FORM_TEXT = "ExportFormText"; //$NON-NLS-1$
	public static final String EXPORT_IMAGES = "ExportImages"; //$NON-NLS-1$
	public static final String EXPORT_IMAGES_JPEG = "ExportImagesJPEG"; //$NON-NLS-1$

	public static final String resizePageAction = "ResizePage"; //$NON-NLS-1$
	public static final String scanWiaIcaAction = "ScanWIAICA"; //$NON-NLS-1$

	/**
	 * PDF context menu actions for content edit
	 */

	public static final String CONTENT_ADD_IMAGE = "ContentAddImage"; //$NON-NLS-1$
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline"; //$NON-NLS-1$

	public static final String PDF_X_1A_2003 = "PDF/X-1a:2003"; //$NON-NLS-1$

	private static final String READ_CURRENT_PAGE = "ReadCurrentPage"; //$NON-NLS-1$

	/**
	 * Positions of the menu items that are enabled or disabled together
	 */
	protected static int headerActionId, pendingActionIndex, lastToolIndex, currentModeIndex,
			focusedSlotIndex, activeViewIndex, defaultPageIndex;

	public static final String SHOW_ACTION_SEQUENCE = "showactionsequence"; //$NON-NLS-1$

	private FormDesignerDock documentSession;
	private PdfDocumentReader pendingDocument = null;

	@Override
	public void documentLoaded(NotesViewer docTab, String id, File docFile) {
		
		super.documentLoaded(docTab, id, docFile);
		
		ComponentUtils.setEditingMode(getDocument(), Boolean.FALSE);
		
		// When the form designer dock was in use, design mode is dropped and the dock detached
		// before checking whether the new document can be edited as a form.
		if (getDocument().getPDFDocument() != null && documentSession != null
				&& documentSession.getView() != null) {
	
			ComponentUtils.setFormDesignMode(documentSession.getView(), Boolean.FALSE);
			documentSession.detach();
			
			boolean bError = false;

			try {
				PermissionUtils.checkModifyPermission(getDocument().getPDFDocument());
			} catch (PDFPermissionException e) {
				bError = true;
				reportError(null, e);
			}
			
			// Conversion is only tried when the modify permission check passed. A false result
			// counts as a failure, the same as a denied permission.
			if (!bError && !((DocumentFrame)getDocument()).convertXfaToAcroForm(true)) {
				bError = true;
			}

			// On failure the ribbon goes back to the viewer task and the EditFields key is bound
			// again, unless a custom menu bar is in use.
			if (bError) {
				if (toolbarController != null) {
					selectViewerTask(true);
		
					// Rebind the shortcut key for editing forms
					if (!ribbonFrame.hasCustomMenuBar()) {
						bindKeyAction("EditFields", (KeyStroke) MenuShortcuts.getAllShortcuts().get("EditFields"), this); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				ViewerRefresher.refresh(getDocument());
			} else {
				// Design mode and the dock are restored only when both checks passed.
				ComponentUtils.setFormDesignMode(getDocument(), Boolean.TRUE);
				documentSession.attach();
			}
		}
		
		// Fires a task change when the document task is already selected, so the toolbar matches
		// the newly loaded document without the user switching tasks.
		if (toolbarController != null && ribbonFrame.getRibbon().getSelectedTask() == ribbonFrame.getTabbedViewHelper().getDocumentTask()) {
			toolbarController.taskChanged(new PropertyChangeEvent(this, null, null, ribbonFrame.getTabbedViewHelper().getDocumentTask()));
		}
	}
	
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Keeps the tab-order check item in step with the stored option.
		getMenuBar().getShowTabOrderItem().setSelected(getDocumentOptions().isShowTabOrder());
	}

	/**
	 * Retrieves the menu bar.
	 */
	@Override
	public StudioMenuBar getMenuBar() {
		return (StudioMenuBar) ribbonFrame;
	}

	/**
	 * Inserts pages at the desired location. First, the user is prompted for which
	 * document to insert pages from. Then, it's prompted at what page number to
	 * insert the pages.
	 */
	private void insertPages() {
		if ((PdfDocumentReader) getDocument().getPDFDocument() == null) {
			showNoDocument();
			return;
		}

		final PageRangeItem source = new InsertFileController(this).showDialog();
		if (source != null) {
			// The dialog runs on the calling thread. Applying the pages runs on a new thread with
			// its own progress dialog.
			new Thread() {
				@Override
				public void run() {
					applyStamp(DocumentActions.this,source, ProgressDialog.create(ribbonFrame,LabelBundle.lookup.getString("InsertPagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();
		}
	}

	/**
	 * Extracts pages to a new document. First, the user is prompted for which pages
	 * to extract and how to save the new document. Then, the user is asked to save
	 * the new doc.
	 */
	private void extractPages() {
		final PdfDocumentReader document = (PdfDocumentReader) getDocument().getPDFDocument();
		if (document == null) {
			showNoDocument();
			return;
		}

		ExtractPagesDialog extractDialog = new ExtractPagesDialog(this);
		final PageRangeItem sourceItem = extractDialog.getExtractAction();
		final EditableItem selectedItem = extractDialog.getSourceAction();
		final String outName = extractDialog.getOutputName();

		// The dialog above runs on the calling thread. The copy and apply steps run here, and
		// every Swing call is passed back through invokeLater.
		new Thread() {
			@Override
			public void run() {
				// When the dialog returns no extract item, the thread ends at once without showing
				// progress.
				if (sourceItem != null) {
					final ProgressDialog progress = ProgressDialog.create(ribbonFrame,LabelBundle.lookup.getString("ExtractPagesToPDF")); //$NON-NLS-1$
					try {
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								progress.setVisible(true);
							}
						});

						// The current document is written to a compressed temp file and read back,
						// so the extraction works on a separate copy and the open document is left
						// as it is. The file is only removed when the JVM exits.
						File file = File.createTempFile("tmp", "ext"); //$NON-NLS-1$ //$NON-NLS-2$
						file.deleteOnExit();

						DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(file));
						document.writeTo(out);
						out.close();

						InflaterInputStream in = new InflaterInputStream(new FileInputStream(file));

						PdfDocumentReader extracted = StudioApp.loadDocument(
								new StreamSource(in, Localizer.bundle.getString("Untitled")), getDocument()); //$NON-NLS-1$

						Hashtable hashtable = new Hashtable();
						hashtable.put("Calendar", new GregorianCalendar());
						hashtable.put("Filename", getDocument().getPDFDocument().getPDFSource().getName());
						hashtable.put("Filepath", getDocument().getPDFDocument().getPDFSource().getPath());
						hashtable.put("Author", AuthorSettings.getAuthorName());

						final String message = sourceItem.apply(extracted, hashtable, progress, (DocumentFrame) getDocument());

						// Nothing is opened when the extraction produced no pages. The finally
						// block still disposes the progress dialog.
						if (extracted.getPageCount() == 0) {
							return;
						}

						if (progress.isCompleted()) {
							UsageStats.extractCount++;
							DocumentPreparer.prepare(extracted);
							DocumentCleaner.clean(extracted);
							DocumentPreparer.finish(extracted);

							// The finished copy goes through a second temp file so the new tab
							// reads it from a stream under the chosen output name.
							file = File.createTempFile("tmp", "ext"); //$NON-NLS-1$ //$NON-NLS-2$
							file.deleteOnExit();

							out = new DeflaterOutputStream(new FileOutputStream(file));
							extracted.writeTo(out);
							out.close();

							in = new InflaterInputStream(new FileInputStream(file));
							final StreamSource sourceDoc = new StreamSource(in, outName);

							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									if (!StringUtils.isEmpty(message)) {
										MessageDialog.showMessage(ribbonFrame, message);
									}

									try {
										DocumentPreparer.markChanged(
												(PdfDocumentReader) getSettingsStore().openInTab(getDocument(),
														sourceDoc).getDocument().getPDFDocument(),
												true);
									} catch (PDFException e) {
										e.printStackTrace();
										reportError(LabelBundle.lookup.getString("ExtractPagesToPDF"), e); //$NON-NLS-1$
									}
								}
							});

							// The source document is changed only after the extracted copy has
							// been written out, so these changes never reach the new document.
							if (selectedItem != null) {
								selectedItem.apply(document, hashtable, progress, (DocumentFrame) getDocument());
								DocumentCleaner.clean(document);
							}
						}
					} catch (final Throwable ex) {
						Logger.logError(ex);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								reportError(LabelBundle.lookup.getString("ExtractPagesToPDF"), ex); //$NON-NLS-1$
							}
						});
					} finally {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progress.dispose();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Deletes pages from the currently selected document after prompting the user
	 * for which pages to delete.
	 */
	private void deletePages() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		// With no document this does nothing and shows no message. The dialog opens with the pages
		// selected in the thumbnail list already filled in.
		if (doc != null) {
			PageRangeDeleteDialog rangeDialog = new PageRangeDeleteDialog();
			String pagesText = PageRangeEditor
					.formatPageRanges(getDocument().getThumbnailPane().getThumbnailList()
							.getSelectedIndices());
			DeletePagesSettings settings = new DeletePagesSettings();
			settings.setPages(pagesText);
			rangeDialog.show(ribbonFrame, doc, settings);
		}
	}

	/**
	 * Rotates the pages that the user picks in the page range dialog.
	 * 
	 * @param actions
	 *            controller used to report errors.
	 * @param viewer
	 *            viewer holding the document.
	 * @param pageSelection
	 *            initial page selection shown in the dialog.
	 * @return false if there is no document or the dialog was cancelled.
	 */
	public static boolean rotatePages(DocumentActions actions, NotesViewer viewer, PageSelection pageSelection,
			boolean relativeToCurrentZoom) {
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getPDFDocument();

		RegistrationCheck.verify((RegistrationResult)viewer);

		if (doc == null) {
			actions.showNoDocument();
			return false;
		}

		pageSelection = PageRangeDialog.showPageRangeDialog(actions.getMenuBar(), doc, pageSelection,
				relativeToCurrentZoom);

		if (pageSelection == null) {
			return false;
		}

		OcrDocument pages[] = new OcrDocument[pageSelection.getPages().size()];
		int oldRotations[] = new int[pages.length];
		int newRotations[] = new int[pages.length];

		int i = 0;
		for (Integer pageNumber : pageSelection.getPages()) {
			OcrDocument page = doc.getPageAt(pageNumber - 1);
			pages[i] = page;
			oldRotations[i] = page.getPageRotation();
			// Page numbers in the selection are 1-based, hence the minus one above. The sum wraps
			// at 360, so 270 + 180 gives 90.
			newRotations[i] = (page.getPageRotation() + pageSelection.getDegrees()) % 360;
			i++;
		}

		try {
			RotatePagesEdit op = new RotatePagesEdit(viewer, pages, oldRotations, newRotations);
			((UndoHistory) viewer.getUndoManager()).addEdit(op);
		} catch (PDFException e) {
			actions.reportError(Messages.bundle.getString("RotatePage"), e);
		}

		// True is returned once the dialog is confirmed, even when the edit cannot be built and an
		// error has been reported.
		return true;
	}

	/**
	 * Reverses the page order of the currently selected document.
	 */
	private void reversePages() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		UsageStats.reverseCount++;

		// Remember the current page so the same page stays shown at its new position.
		int cp = getDocument().getPageNumber() - 1;

		try {
			// Each pass moves the last page to slot i, so every earlier page shifts down one. With
			// pages A B C D this gives D A B C, then D C A B, then D C B A. The final pass is left
			// out because it would move the last page onto itself.
			for (int i = 0; i < doc.getPageCount() - 1; i++) {
				doc.movePage(doc.getPageCount() - 1, i);
			}
			// cp is the zero-based old index, so the same page now sits at page number count - cp.
			// With 4 pages and page 2 shown (cp 1), page 3 is shown afterwards.
			getDocument().setPageNumber(doc.getPageCount() - cp);
		} catch (PDFException e) {
			reportError(Localizer.bundle.getString("ReversePages"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true when there is no document, when the user declines the change confirmation, or
	 * when the crop dialog is cancelled. The no-document message is shown here.
	 */
	public static boolean isChangeBlocked(DocumentActions actions, NotesViewer viewer) {
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getPDFDocument();

		// Make sure there is a document.
		if (doc == null) {
			actions.showNoDocument();
			return true;
		}

		if (!PermissionUtils.confirmChange(doc, actions.getMenuBar(),
				PermissionUtils.formatChangeMessage(Localizer.bundle.getString("ChangeDocument")))) { //$NON-NLS-1$
			return true;
		}

		if (CropPagesDialog.showDialog(viewer, actions.getMenuBar(), actions.getSettingsStore(), null,
				null) == DialogResult.CANCEL) {
			return true;
		}
		return false;
	}

	public static boolean isDocumentBlocked(StudioMenuBar menuBar, NotesViewer vwr) {
		PdfDocumentReader doc = (PdfDocumentReader) menuBar.getViewer().getPDFDocument();

		// With no document nothing is blocked here, unlike isChangeBlocked, which treats a missing
		// document as blocked.
		if (doc != null) {

			if (!PermissionUtils.confirmEdit(doc, menuBar)) {
				return true;
			}

			if (DialogResult.CANCEL == new DocumentLockChecker(menuBar, menuBar.getViewer()).check()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a PDF imposition from the current document.
	 * 
	 * @param ip
	 *            imposition profile used to generate the new file. If this is null,
	 *            the imposition dialog is shown.
	 */
	private void createImposition(ImpositionProfile ip) {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		if (doc != null) {
			PdfDocumentReader outputDoc = null;

			// With a profile the imposition runs at once, and a failure only reports the error. No
			// new document is opened then.
			if (ip != null) {
				try {
					outputDoc = ip.getImposer().impose(doc);
				} catch (PDFException e) {
					reportError(e.getMessage(), e);
				}
			} else {
				ImpositionDialog impositionDialog = new ImpositionDialog(ribbonFrame, getDocument());
				impositionDialog.setDefaults(application.getPreferences().getImpositionSettings());
				outputDoc = impositionDialog.showDialog();
				// Profiles are reloaded and the profile menu rebuilt at focusedSlotIndex, so the
				// menu lists the profiles as stored after the dialog closes.
				ImpositionProfiles.reload();
				getSettingsStore().insertProfileMenu(getMenuBar().getDocumentMenu(), focusedSlotIndex, LabelBundle.lookup.getString("NewImposition") + "...", //$NON-NLS-1$ //$NON-NLS-2$
						"Imposition", (KeyStroke) MenuShortcuts.getAllShortcuts().get("Imposition"), //$NON-NLS-1$ //$NON-NLS-2$
						LabelBundle.lookup.getString("Imposition"), null, null, "ImpositionProfile", //$NON-NLS-1$ //$NON-NLS-2$
						ImpositionProfiles.getProfileNames());
			}

			if (outputDoc != null) {
				getSettingsStore().newDocument(getDocument(), outputDoc);
			}
		}
	}

	/**
	 * Displays the PageLabelsDialog.
	 */
	private void showPageLabels() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		if (doc != null) {
			if (!PermissionUtils.confirmEdit(doc, ribbonFrame)) {
				return;
			}
			new PageLabelController(getMenuBar(), getDocument()).show();
		}
	}

	/**
	 * Replaces the pages from the currently selected document by the pages from a
	 * selected document.
	 */
	private void replacePages() {
		if ((PdfDocumentReader) getDocument().getPDFDocument() == null) {
			showNoDocument();
			return;
		}

		ReplacePagesDialog3 replaceDialog = new ReplacePagesDialog3(this);

		final ReplaceItem source = replaceDialog.getReplaceItem();
		if (source != null) {
			int cp = getDocument().getPageNumber();

			new Thread() {
				@Override
				public void run() {
					applyStamp(DocumentActions.this,source, ProgressDialog.create(ribbonFrame,LabelBundle.lookup.getString("ReplacePagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();

			// This check runs as soon as the thread has been started and does not wait for the
			// replacement to finish. cp is the 1-based page shown before the work began.
			if (replaceDialog.shouldRestorePage(cp)) {
				getDocument().setPageNumber(cp);
			}
		}
	}

	@Override
	public AppSettings getDocumentOptions() {
		return getSettingsStore().settings();
	}

	/**
	 * Given a file, open it and display all its pages.
	 */
	@Override
	protected DocumentTabController openDroppedFile(File file, NotesViewer vwr) throws PDFException {
		String extension = FileNameUtils.getExtension(file);
		if (extension != null) {
			// Lower-cased so that "PDF" and "pdf" both open in a tab. Files with no extension take
			// the openFile path.
			extension = extension.toLowerCase();
		}

		if ("pdf".equals(extension)) { //$NON-NLS-1$
			return getSettingsStore().openInTab(vwr, new FileSource(file));
		} else {
			return getSettingsStore().openFile(vwr, file.getAbsolutePath());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ToolSizeProperty")) { //$NON-NLS-1$
			// The new value is cast to Integer. Other properties go to the parent.
			getDocumentOptions().setToolSize((Integer) evt.getNewValue());
		} else {
			super.propertyChange(evt);
		}
	}

	/**
	 * Check if a document is loaded. If not, display an error message
	 * @return true if a document is loaded, false if not.
	 */
	private boolean hasOpenDocument() {
		if ((PdfDocumentReader) getDocument().getPDFDocument() == null) {
			showNoDocument();
			return false;
		}
		return true;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == ribbonFrame.getBuyNowMenu()) {
			application
					.openUrl(
							ribbonFrame,
							"&utm_medium=mainframe&utm_campaign=jmilink"); //$NON-NLS-1$
		}
	}

	@Override
	public StudioApp getSettingsStore() {
		return (StudioApp) application;
	}

	private void toggleRightPane() {
		boolean show = !((DocumentFrame) getDocument()).getRightPane().isPaneVisible();
		// The right pane cannot be hidden while the content editor is open. Showing it is always
		// allowed.
		if (isContentEditorOpen() && !show) {
			return;
		}

		((DocumentFrame) getDocument()).getRightPane().setPaneVisible(show);
		syncViewToggles(getDocument());
	}

	@Override
	protected void registerShortcuts() {
		super.registerShortcuts();

		AbstractAction action = new AbstractAction("SelectAll") { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {
				AnnotationTool at = ((PageView) getDocument().getRootPane().getGlassPane()).getActiveTool();
				// In form design mode only visible widgets on the current page are selected. Under
				// restricted field selection, only form widgets among them are selected.
				if (ComponentUtils.isFormDesignMode(getDocument())) {
					PagePanel p = (PagePanel) getDocument().getPagePanel(
							getDocument().getPageNumber());

					Vector<Component> toSelect = new Vector<Component>();
					for (int i = 0; i < p.getComponentCount(); i++) {
						Component c = p.getComponent(i);
						if (c instanceof WidgetComponent && c.isVisible()) {
							if (!ComponentUtils.isRestrictedFieldSelection(getDocument()) || c instanceof FormWidgetComponent) {
								toSelect.add(c);
							}
						}
					}

					if (toSelect.size() > 0) {
						getDocument().getSelectionManager().select(
								toSelect.toArray(new Selectable[0]));
					}

				} else {
					if (at instanceof TextSelectTool) {
						((TextSelectTool) at).selectAll();
					} else {
						// The select button is clicked to switch to the selection tool. The active
						// tool is then read again because the click replaced it.
						getDocument().getToolPanel().getSelectButton().doClick();
						at = ((PageView) getDocument().getRootPane().getGlassPane()).getActiveTool();
						if (at instanceof SelectionTool) {
							((SelectionTool) at).selectAll();
						}
					}
				}
			}
		};

		ribbonFrame.getRootPane().getActionMap().put("SelectAll", action); //$NON-NLS-1$

		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		// Bound for the whole focused window, so the shortcut works wherever focus is in the
		// frame. The menu shortcut mask maps to the platform's usual modifier key.
		ribbonFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(keyStroke, "SelectAll"); //$NON-NLS-1$

		// add deselect all shortcut
		action = new AbstractAction("DeselctAll") { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				AnnotationTool at = ((PageView) getDocument().getRootPane().getGlassPane()).getActiveTool();
				if (ComponentUtils.isFormDesignMode(getDocument())) {
					getDocument().getSelectionManager().clearSelection();
				} else if (at instanceof TextSelectTool) {
					((TextSelectTool) at).deselectAll();
				} else if (at instanceof SelectionTool) {
					((SelectionTool) at).deselectAll();
				}
			}
		};

		// The name "DeselctAll" has to match the key put in the input map below.
		ribbonFrame.getRootPane().getActionMap().put("DeselctAll", action); //$NON-NLS-1$

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
				| InputEvent.SHIFT_DOWN_MASK);
		ribbonFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(keyStroke, "DeselctAll"); //$NON-NLS-1$

		// Document shortcuts are bound only without a custom menu bar. Form shortcuts then follow
		// the OCR setting.
		if (!ribbonFrame.hasCustomMenuBar()) {
			for (String action1 : MenuShortcuts.documentShortcuts.keySet()) {
				bindKeyAction(action1, MenuShortcuts.documentShortcuts.get(action1), this);
			}

			syncShortcuts(getDocumentOptions().isOcrEnabled());
		}
	}

	protected void syncShortcuts(boolean showReLabel) {
		if (toolbarController != null) {
			toolbarController.setOcrEnabled(showReLabel);
		}

		// Shortcuts are bound only when enabled, otherwise they are cleared
		for (String action : MenuShortcuts.formShortcuts.keySet()) {
			bindKeyAction(showReLabel ? action : null,
					MenuShortcuts.formShortcuts.get(action), this);
		}
	}

	@Override
	public void onPageHasNoText() {
		showOcrPrompt(Localizer.bundle.getString("PageHasNoText"), false); //$NON-NLS-1$
	}

	@Override
	public void onSomePagesHaveNoText() {
		// Only this case checks the OCR setting first. With OCR off nothing is shown, while the
		// other two cases still show an info message.
		if (getSettingsStore().settings().isOcrEnabled()
				) {

			showOcrPrompt(Localizer.bundle.getString("SomePagesNoText"), false); //$NON-NLS-1$
		}
	}

	@Override
	public void onDocumentHasNoText() {
		showOcrPrompt(Localizer.bundle.getString("DocumentHasNoText"), true); //$NON-NLS-1$
	}

	private void showOcrPrompt(final String message, final boolean save) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (getSettingsStore().settings().isOcrEnabled()) {
					int ret = MessageDialog
							.showConfirm(
									ribbonFrame,
									message
											+ "\n" + LabelBundle.lookup.getString("PromptForOCR"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$

					if (ret == JOptionPane.YES_OPTION) {
						// When the whole document has no text, pending changes are committed
						// before OCR starts.
						if (save) {
							getDocument().commitChanges();
						}

						try {
							runOcr();
						} catch (PDFPermissionException e) {
							reportError(null, e);
						}
					}
				} else {
					MessageDialog.showInfo(ribbonFrame, message);
				}
			}
		});
	}

	public void setMenuItemsEnabled(boolean enabled) {
		// These indexes are positions in the menus and must follow the menu layout. lastToolIndex
		// points into the rearrange pages menu, the rest into the document menu.
		getMenuBar().getRearrangePagesMenu().getMenuComponent(lastToolIndex).setEnabled(enabled);
		getMenuBar().getDocumentMenu().getMenuComponent(headerActionId).setEnabled(enabled);
		getMenuBar().getDocumentMenu().getMenuComponent(pendingActionIndex).setEnabled(enabled);
		getMenuBar().getDocumentMenu().getMenuComponent(currentModeIndex).setEnabled(enabled);
		getMenuBar().getDocumentMenu().getMenuComponent(activeViewIndex).setEnabled(enabled);
		getMenuBar().getDocumentMenu().getMenuComponent(defaultPageIndex).setEnabled(enabled);
	}
}
