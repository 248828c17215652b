package com.solvalio.pdfStudio.gui;

import com.solvalio.document.DocumentSource;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.ErrorLog;
import com.solvalio.markup.MarkupEditing;
import com.solvalio.markup.MarkupHost;
import com.solvalio.markup.events.MarkupListener;
import com.solvalio.optimize.OptimizeOptions;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.tools.ToolListener;
import com.solvalio.pdf.ui.ConfirmPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PageViewListener;
import com.solvalio.pdf.util.Dialogs;
import com.solvalio.pdf.util.OsUtil;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.PrintFlags;
import com.solvalio.pdf.util.ProgressMonitor;
import com.solvalio.pdf.util.TextUtil;
import com.solvalio.pdf.util.ViewerFlags;
import com.solvalio.pdf.util.labels.LabelResources;
import com.solvalio.pdfStudio.fields.FormFieldInfo;
import com.solvalio.pdfStudio.forms.FormEditor;
import com.solvalio.pdfStudio.forms.FormEditorView;
import com.solvalio.pdfStudio.operations.DocumentOperation;
import com.solvalio.pdfStudio.operations.PageStamp;
import com.solvalio.pdfStudio.operations.SplitOperation;
import com.solvalio.pdfStudio.optimizer.OptimizerDialog;
import com.solvalio.pdfStudio.optimizer.OptimizerSetting;
import com.solvalio.pdfStudio.optimizer.OptimizerSettings;
import com.solvalio.pdfStudio.tasks.DelegatingTask;
import com.solvalio.pdfStudio.tasks.OptionalContentTask;
import com.solvalio.pdfStudio.tasks.TaskGroup;
import com.solvalio.pdfStudio.util.ErrorReporter;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.viewer.DocumentViewer;
import com.solvalio.viewer.EditableViewer;
import com.solvalio.viewer.ViewerListener;
import com.solvalio.viewer.edit.EditHistory;
import com.solvalio.viewer.edit.strings.UiStrings;
import com.solvalio.viewer.listeners.ViewerActionListener;
import com.solvalio.viewer.user.UserInfo;
import java.awt.Cursor;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ConversionActionHandler extends PageTabs implements ViewerListener, DropTargetListener, PropertyChangeListener, MouseListener,
		TaskHost, ViewerActionListener, PageViewListener, ToolListener, MarkupListener, AppContext {
	public static final String batchExportForm = "BatchExportForm"; //$NON-NLS-1$
	public static final String createBookmark = "CreateBookmark"; //$NON-NLS-1$

	/**
	 * Menu positions of the custom option entries
	 */
	protected static int editIndex = -1;
	protected static int viewIndex = -1;
	protected static int splitIndex = -1;
	protected static int optimizeIndex = -1;

	/**
	 * Form editor instance
	 */
	private FormEditor formEditor;

	/**
	 * Print the document in the main view
	 */
	protected void printDocument() {
		PrintSettings ps = application.getSettings().getPrintSettings();
		boolean restore = false;
		// The Solvalio print dialog is switched off for this one print only when it is on, the
		// platform is macOS and no pageable print service is found. The user can also cancel here.
		if (ps.isSolvalioPrintDialog() && OsUtil.isMacOS() && PrintServiceLookup
				.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null).length == 0) {
			int ret = Dialogs.showConfirm(frame,
					Messages.MessageLookup.get("NoPrintServiceWarning"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION) {
				return;
			}

			restore = true;
			ps.setSolvalioPrintDialog(false);
		}

		try {
			// Open widgets are closed first so they do not end up in the printout.
			if (widgetPanel != null && getMainFrame().getDocument() != null)
				widgetPanel.closeWidgets();

			// Hide comments in the printout when comment rendering is off
			if (!PDFRenderHints.isRenderComments())
				PrintFlags.setHideComments(true);

			getMainFrame().print(ps);

			// The dialog setting goes back on before the settings are stored, so the temporary
			// switch is never kept.
			if (restore) {
				ps.setSolvalioPrintDialog(true);
			}

			application.getSettings().setPrintSettings(ps);
		} catch (Throwable e1) {
			ErrorLog.log(e1);
			showError(LabelResources.get("Printing"), e1); //$NON-NLS-1$
		}
	}

	private void flattenFields() {
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		if (Dialogs.showConfirm(frame,
				Messages.MessageLookup.get("FlattenFieldWarning") + "?\n" //$NON-NLS-1$//$NON-NLS-2$
						+ Messages.MessageLookup.get("SaveAdvice"), //$NON-NLS-1$
				3) != JOptionPane.YES_OPTION) {
			return;
		}

		try {
			// Any edit in progress is stopped and the undo history cleared before flattening. This
			// leaves no pending edit or earlier undo step to outlive the flatten.
			getMainFrame().stopEditing();
			getMainFrame().getEditHistory().clear();
			source.flattenFields(getViewerSettings().getFlattenButtons(), getViewerSettings().getFlattenHidden(),
					getViewerSettings().getFlattenSignatures());
		} catch (Throwable e1) {
			showError(Messages.MessageLookup.get("FlattenAllFields"), e1); //$NON-NLS-1$
			// The document name identifies the report, with a fixed tag when the document has no
			// source.
			ErrorReporter.report(e1,
					source.getPDFSource() != null ? source.getPDFSource()
							.getName() : "cmdFlattenFields"); //$NON-NLS-1$
		}
	}

	private void showDocumentOptions() {
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		DocumentOptionsDialog dialog = new DocumentOptionsDialog();
		dialog.show(frame, source);
	}

	/**
	 * Show the form field editor
	 */
	public FormEditorView beginFormEditing() {

		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		// Without a document, a new one is created, but only when there is no widget panel. With a
		// widget panel this returns null without a message.
		if (source == null) {
			if (widgetPanel != null)
				return null;

			getDocumentView().createNewDocument(getMainFrame(), null);
			source = (DocumentSource) getMainFrame().getDocument();
			if (source == null) {
				showNoDocument();
				return null;
			}
		}

		// Null is returned whenever permission, editability or document creation stops the editor
		// from starting.
		try {
			PermissionChecker.checkEditFields(source);
		} catch (PDFPermissionException e1) {
			showError(null, e1);
			return null;
		}

		if (!((EditableViewer) getMainFrame()).ensureEditable(true))
			return null;

		if (formEditor == null)
			formEditor = new FormEditor(this);

		// Without a menu bar, the close command is only reachable through this key binding.
		if (widgetPanel != null && frame.getJMenuBar() == null) {
			bindKey("CloseFormEditing", //$NON-NLS-1$
					(KeyStroke) KeyBindings.getKeyStrokes()
							.get("CloseFormEditing"), //$NON-NLS-1$
					this);
		}

		// The flag is set before the editor begins, so code it triggers already sees form editing
		// as active.
		ViewerFlags.setFormEditing(getMainFrame(), Boolean.TRUE);

		formEditor.begin();

		return formEditor.getView();
	}

	/**
	 * Creates the editor on first use without starting it.
	 */
	public FormEditorView getFormEditor() {
		if (formEditor == null)
			formEditor = new FormEditor(this);

		return formEditor.getView();
	}

	/**
	 * Return to the normal PDF edit mode
	 */
	public void endFormEditing() {

		// Does nothing if the editor was never created or form editing is not flagged on.
		if (formEditor == null
				|| !ViewerFlags.isFormEditing(getMainFrame()))
			return;

		// Restore the key binding for editing fields
		if (widgetPanel != null && frame.getJMenuBar() == null) {
			bindKey("EditFields", //$NON-NLS-1$
					(KeyStroke) KeyBindings.getKeyStrokes()
							.get("EditFields"), //$NON-NLS-1$
					this);
		}

		ViewerFlags.setFormEditing(getMainFrame(), Boolean.FALSE);

		formEditor.end();

		// Switches the viewer back to its default tool after leaving the field editor.
		getMainFrame().getToolbar().getDefaultToolButton().doClick();
	}

	public void resetFormEditor() {
		if (formEditor != null)
			formEditor.reset();

	}

	/**
	 * @return true if in the form field editor
	 */
	boolean isFormEditing() {
		if (formEditor != null)
			return formEditor.isActive();

		return false;
	}

	/**
	 * Returns null, not an empty vector, when no editor has been created yet.
	 */
	public Vector<FormFieldInfo> getFormFields() {
		if (formEditor != null)
			return formEditor.getFields();

		return null;
	}

	private void addWatermark() {
		// The wait cursor covers building the dialog, which blocks until the user closes it. The
		// dialog result is read afterwards.
		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		final WatermarkDialog wdlg = new WatermarkDialog(this, null,
				getViewerSettings().getWatermarkSettings(), null);
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getMainFrame().getRootPane().getContentPane().setCursor(cur);

		// Only a result of 1 applies the stamp. The settings and the menu entry below are updated
		// even when the dialog is cancelled.
		if (wdlg.getResult() == 1) {
			// A permission refusal returns before the settings are stored or the menu is updated.
			if (!PermissionChecker.canModify(getMainFrame().getDocument(), frame))
				return;

			final PageStamp stamp = wdlg.getStamp();
			if (stamp != null) {
				// Applied on a separate thread so the UI stays responsive while the progress
				// monitor runs.
				Thread thread = new Thread() {
					public void run() {
						// Apply the stamp
						applyStamp(
								stamp,
								ProgressMonitor
										.create(frame,
												stamp.getName(),
												true));
					}
				};
				thread.start();
			}
		}

		// Store the dialog settings for the next time the dialog is needed
		getViewerSettings().setWatermarkSettings(
				wdlg.getSettings());

		getDocumentView().addMenuOption(
				getMainWindow().getDocumentMenu(),
				viewIndex,
				UiStrings.get("Add"), //$NON-NLS-1$
				"WatermarkCreate", //$NON-NLS-1$
				null,
				Messages.MessageLookup.get("Watermark"), UiStrings.get("Remove"), "WatermarkRemove", "CustomWatermark", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
				wdlg.getSettings());

	}

	private void removeWatermarks() {
		if (!(PermissionChecker.canModify(getMainFrame().getDocument(), frame)))
			return;

		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			DocumentSource source = (DocumentSource) getMainFrame().getDocument();

			Vector tasks = new Vector();
			// One removal task per page, indexed from zero. The group reports whether any page
			// actually changed.
			for (int i = 0; i < source.getPageCount(); i++) {
				tasks.add(new DelegatingTask(
						(PdfPage) source
								.getIPage(i),
						"Watermark")); //$NON-NLS-1$
			}

			TaskGroup remWatTask = new TaskGroup(tasks);
			remWatTask.execute();
			boolean watermarkRemoved = remWatTask.hasChanges();

			// The cursor is restored before any message dialog is shown.
			frame.getRootPane()
					.getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);

			// Only a removal that changed something is added to the edit history, which makes it
			// undoable.
			if (watermarkRemoved) {
				Dialogs.showMessage(frame, LabelResources.get("Done")); //$NON-NLS-1$
				remWatTask.setDescription(MessageFormat.format(
						Messages.MessageLookup.get("RemoveUndoableStamps"), //$NON-NLS-1$
						Messages.MessageLookup.get("Watermark"))); //$NON-NLS-1$
				((EditHistory) getMainFrame().getEditHistory()).add(remWatTask);

			} else
				Dialogs.showMessage(frame,
						Messages.MessageLookup.get("NoWatermarks")); //$NON-NLS-1$
		} catch (Exception e1) {
			frame.getRootPane().getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);
			showError(UiStrings.get("Remove") + " - " //$NON-NLS-1$//$NON-NLS-2$
					+ Messages.MessageLookup.get("Watermark"), e1); //$NON-NLS-1$
		}
	}

	private void optimizeDocument() {
		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		OptimizerDialog optimizerDlg = new OptimizerDialog(this, null);
		
		// With no open document, the dialog can still edit settings, but the option to optimize
		// the current document is disabled.
		if (getMainFrame().getDocument() == null) {
			optimizerDlg.setDocumentEnabled(false);
		}
		frame.getRootPane().getContentPane()
				.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getMainFrame().getRootPane().getContentPane().setCursor(cur);

		// Use the last used optimizer setting, falling back to the default one
		OptimizerSetting setting = OptimizerSettings
				.find(OptimizerSettings.getLastUsedName());
		if (setting == null)
			setting = OptimizerSettings
					.find(OptimizerSettings.DEFAULT_NAME);

		if (setting != null)
			optimizerDlg.applySetting(setting);
		else
			optimizerDlg.applyOptions(new OptimizeOptions());

		OptimizerSettings.save();

		// Rebuilds the menu entry from every saved optimizer setting.
		getDocumentView()
				.addMenuOption(
						getMainWindow().getDocumentMenu(),
						optimizeIndex,
						LabelResources.get("Optimize") + "...", "OptimizeCreate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						(KeyStroke) KeyBindings.getKeyStrokes().get("OptimizeCreate"), //$NON-NLS-1$
						Messages.MessageLookup.get("Optimizer"), null, null, "CustomOptimize", //$NON-NLS-1$ //$NON-NLS-2$
						OptimizerSettings.getAll());

	}

	private void splitDocument() {
		// Unlike the stamp dialogs, this one does not check modify permission or show a wait
		// cursor here.
		SplitDialog splitDialog = new SplitDialog(this, null,
				getViewerSettings().getSplitSettings(), null);

		if (splitDialog.getResult() == 1) {

			final SplitOperation stamp = splitDialog.getOperation();
			if (stamp != null) {
				Thread thread = new Thread() {
					public void run() {
						// Apply the stamp
						applyStamp(
								stamp,
								ProgressMonitor
										.create(
												frame,
												Messages.MessageLookup.get("SplitDocument"), true)); //$NON-NLS-1$
					}
				};
				thread.start();
			}
		}

		// Store the dialog settings for the next time the dialog is needed
		getViewerSettings().setSplitSettings(
				splitDialog.getSettings());

		// Add the custom stamps to the menu options in the main window
		getDocumentView().addMenuOption(
				getMainWindow().getPagesMenu(),
				splitIndex, Messages.MessageLookup.get("CustomSplit") + "...", //$NON-NLS-1$//$NON-NLS-2$
				"SplitDocument", //$NON-NLS-1$
				null,
				Messages.MessageLookup.get("SplitDocument"), null, null, "CustomSplit", splitDialog.getSettings()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void addHeader() {

		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		// The wait cursor is set on both windows while the editor is built, then restored after it
		// closes.
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		final HeaderFooterEditor wdlg = new HeaderFooterEditor(this,
				null, getViewerSettings().getHeaderSettings(), null);

		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getMainFrame().getRootPane().getContentPane().setCursor(cur);

		// Only a result of 1 applies the header or footer. Its settings are stored even after a
		// cancel.
		if (wdlg.getResult() == 1) {
			if (!PermissionChecker.canModify(getMainFrame().getDocument(), frame))
				return;

			final PageStamp stamp = wdlg.getStamp();
			if (stamp != null) {
				Thread thread = new Thread() {
					public void run() {
						// Apply the stamp
						applyStamp(
								stamp,
								ProgressMonitor
										.create(frame,
												stamp.getName(),
												true));
					}
				};
				thread.start();
			}
		}

		// Store the dialog settings for the next time the dialog is needed
		getViewerSettings().setHeaderSettings(
				wdlg.getSettings());

		/* Add the header/footer options to the document menu */
		getDocumentView().addMenuOption(
				getMainWindow().getDocumentMenu(),
				editIndex,
				UiStrings.get("Add"), //$NON-NLS-1$
				"HeaderCreate", //$NON-NLS-1$
				null,
				Messages.MessageLookup.get("HeaderFooter"), UiStrings.get("Remove"), //$NON-NLS-1$ //$NON-NLS-2$
				"HeaderRemove", //$NON-NLS-1$
				"CustomHeader", //$NON-NLS-1$
				wdlg.getSettings());
	}

	private void removeHeaders() {
		if (!(PermissionChecker.canModify(getMainFrame().getDocument(), frame)))
			return;

		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			DocumentSource source = (DocumentSource) getMainFrame().getDocument();

			Vector tasks = new Vector();
			// One header removal task per page, indexed from zero. This mirrors the watermark
			// removal.
			for (int i = 0; i < source.getPageCount(); i++) {
				tasks.add(new DelegatingTask(
						(PdfPage) source
								.getIPage(i),
						"Header")); //$NON-NLS-1$

			}

			TaskGroup remHeaderTask = new TaskGroup(tasks);
			remHeaderTask.execute();
			boolean headerRemoved = remHeaderTask.hasChanges();

			frame.getRootPane()
					.getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);

			// Only a removal that changed something is added to the undo history.
			if (headerRemoved) {
				Dialogs.showMessage(frame, LabelResources.get("Done")); //$NON-NLS-1$
				remHeaderTask.setDescription(MessageFormat.format(
						Messages.MessageLookup.get("RemoveUndoableStamps"), //$NON-NLS-1$
						Messages.MessageLookup.get("Header") + "/" //$NON-NLS-1$ //$NON-NLS-2$
								+ Messages.MessageLookup.get("Footer"))); //$NON-NLS-1$
				((EditHistory) getMainFrame().getEditHistory()).add(remHeaderTask);
			} else
				Dialogs.showMessage(frame,
						Messages.MessageLookup.get("NoHeaders")); //$NON-NLS-1$
		} catch (Exception e1) {
			frame.getRootPane().getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);
			showError(UiStrings.get("Remove") + " - " //$NON-NLS-1$//$NON-NLS-2$
					+ Messages.MessageLookup.get("HeaderFooter"), e1); //$NON-NLS-1$
		}
	}

	private void syncSelectionState() {
		// Every open viewer gets the view option, but only its current page is repainted.
		for (DocumentViewer viewer : getMainWindow().getViewers()) {
			ViewerFlags.setViewOption(viewer, getMainWindow().getViewOptionItem().isSelected());

			viewer.getPageView(viewer.getCurrentPage()).repaint();
		}

		getDocumentView().getOptionsPanel().setViewOption(getMainWindow().getViewOptionItem().isSelected());
	}

	private void flattenAllComments() {
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		if (!PermissionChecker.canAnnotate(getMainFrame().getDocument(), frame))
			return;

		// Setting that hides this warning
		if (getViewerSettings().isShowFlattenWarning()) {
			ConfirmPanel msg = new ConfirmPanel(
					Messages.MessageLookup.get("FlattenCommentsWarning") + "?"); //$NON-NLS-1$ //$NON-NLS-2$
			int ret = Dialogs.showConfirmPanel(frame, msg,
					JOptionPane.YES_NO_OPTION);
			getViewerSettings().setShowFlattenWarning(msg.isChecked());

			if (ret != JOptionPane.YES_OPTION) {
				return;
			}
		}

		// The markup being edited is finished and every page's pending edits committed before
		// flattening, so those edits are flattened too. Page views are numbered from 1.
		MarkupEditing.finishEditing((MarkupHost) getMainFrame());

		try {
			for (int i = 0; i < getMainFrame().getPageCount(); i++) {
				((PageView) getMainFrame().getPageView(i + 1))
						.commitEdits();
			}
			getMainFrame().getCommentManager().flattenAll();
		} catch (Throwable e1) {
			showError(Messages.MessageLookup.get("FlattenAllComments"), e1); //$NON-NLS-1$
			ErrorReporter.report(e1,
					source.getPDFSource() != null ? source.getPDFSource()
							.getName() : "cmdFlattenAnnots"); //$NON-NLS-1$
		}
	}

	private void flattenPageComments() {
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		if (!PermissionChecker.canAnnotate(getMainFrame().getDocument(), frame))
			return;

		int pageNum = getMainFrame().getCurrentPage();
		// The current page is numbered from 1. A value below 1 means there is no current page, and
		// nothing happens.
		if (pageNum >= 1) {
			MarkupEditing.finishEditing((MarkupHost) getMainFrame());

			if (getViewerSettings().isShowFlattenWarning()) {
				ConfirmPanel msg = new ConfirmPanel(UiStrings.get("FlattenCommentsPageWarning") + " (" //$NON-NLS-1$//$NON-NLS-2$
						+ LabelResources.get("Page") + " " + pageNum + ") " + "?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				int ret = Dialogs.showConfirmPanel(frame, msg,
						JOptionPane.YES_NO_OPTION);
				getViewerSettings().setShowFlattenWarning(msg.isChecked());

				if (ret != JOptionPane.YES_OPTION) {
					return;
				}
			}

			try {
				// Pages in the source are indexed from zero.
				PdfPage page = (PdfPage) source.getIPage(pageNum - 1);

				// Edits are committed on all pages even though only one page is flattened.
				for (int i = 0; i < getMainFrame().getPageCount(); i++) {
					((PageView) getMainFrame().getPageView(i + 1))
							.commitEdits();
				}

				if (page != null)
					getMainFrame().getCommentManager().flattenPage(page.getPageIndex());
			} catch (Throwable e1) {
				showError(Messages.MessageLookup.get("FlattenAllComments"), e1); //$NON-NLS-1$
				ErrorReporter.report(e1,
						source.getPDFSource() != null ? source.getPDFSource()
								.getName() : "cmdFlattenPageAnnots"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Runs on a worker thread for stamps, splits and headers. Page stamps go through the edit
	 * history so they can be undone; any other operation is applied directly and is not recorded
	 * there.
	 */
	private void applyStamp(final DocumentOperation stamp, ProgressMonitor monitor) {
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}
		
		// A page stamp gets the monitor through its task instead, so it is only shown up front for
		// other operations.
		if (monitor != null && !(stamp instanceof PageStamp))
			monitor.setVisible(true);

		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();

		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			MarkupEditing.finishEditing((MarkupHost) getMainFrame());

			// Values made available to the operation: the current time, the document's file name
			// and path, the author and the field renaming setting.
			Hashtable vars = new Hashtable();
			vars.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
			vars.put("Filename", //$NON-NLS-1$
					TextUtil.getFileName(source.getPDFSource().getName()));
			vars.put("Filepath", source.getPDFSource().getPath()); //$NON-NLS-1$
			vars.put("Author", UserInfo.getAuthor()); //$NON-NLS-1$
			vars.put("RenameFields", getViewerSettings().getRenameFields()); //$NON-NLS-1$

			if (stamp instanceof PageStamp) {
				OptionalContentTask ocTask = new OptionalContentTask((PageStamp) stamp, source, vars, monitor);

				// Add the task to the manager
				ocTask.setDescription(MessageFormat.format(
						Messages.MessageLookup.get("AddUndoableStamp"), ((PageStamp) stamp).getName())); //$NON-NLS-1$
				((EditHistory) getMainFrame().getEditHistory()).perform(ocTask);
			} else {
				final String result = stamp.apply(source, vars, monitor, (EditableViewer) getMainFrame());

				if (!(stamp instanceof PageStamp) && !TextUtil.isEmpty(result)) {
					// The cursor is reset before the message is queued so the dialog does not
					// appear under a wait cursor.
					frame.getRootPane()
							.getContentPane()
							.setCursor(
									Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					getMainFrame().getRootPane().getContentPane()
							.setCursor(cur);

					// This method runs off the event thread, so the result message is handed to
					// the Swing event thread rather than shown here.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							Dialogs.showMessage(frame, result);
						}
					});
				}
			}
		} catch (Exception e1) {
			showError(monitor.getTitle(), e1);
			ErrorReporter.report(e1,
					source.getPDFSource() != null ? source.getPDFSource()
							.getName() : "stampDocument"); //$NON-NLS-1$
			return;
		} finally {
			frame.getRootPane()
					.getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);
			if (monitor != null)
				monitor.dispose();
		}
	}
}
