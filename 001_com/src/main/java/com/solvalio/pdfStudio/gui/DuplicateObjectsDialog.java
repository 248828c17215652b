/*
 * Duplicates the selected page objects onto a chosen set of pages as one undoable step. show()
 * keeps the document and viewer, builds the options dialog, titles it from the selection, fills
 * the page range with every page and shows the dialog, then returns whether OK was handled. On OK,
 * actionPerformed reads the pages and calls applyEdits, which builds one AddObjectsEdit per page
 * and wraps them all in a single BatchEdit on the viewer's undo manager. Large jobs run on a
 * background thread with a progress dialog, while small ones run at once under a wait cursor.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.model.ReplyThread;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.content.objects.AnnotationObject;
import com.solvalio.pdf.content.objects.PageObject;
import com.solvalio.pdf.content.selection.SelectedField;
import com.solvalio.pdf.content.selection.SelectedObject;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.toolkit.undo.BatchEdit;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.viewer.edits.AddObjectsEdit;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Set;
import java.util.Vector;

/**
 * Present user options for duplication of objects
 */

public class DuplicateObjectsDialog extends CopyrightPanelBase implements ActionListener, ComponentListener {

	/**
	 * A new dialog is created on each show call, and it is disposed and set to null on both OK and
	 * Cancel.
	 */
	private DuplicateOptionsDialog dialog;

	private PdfDocumentReader document;

	/**
	 * Holds the document for error reporting in applyEdits, because the document field is set to
	 * null right after a background thread may have been started.
	 */
	private PdfDocumentReader reportDocument;

	/**
	 * Wraps the dialog's range panel and gives back the chosen pages as 1-based numbers.
	 */
	private PageRangeEditor pageRangePanel = null;

	/**
	 * Each entry pairs a PageObject with the 0-based index of the page it sits on.
	 */
	private Vector<SelectedObject> objects = null;

	private NotesViewer viewer = null;

	/**
	 * Built in show and used again as the progress dialog title and the batch edit name.
	 */
	private String title = null;

	/**
	 * Set only on the OK path, and show returns it once the dialog has closed.
	 */
	private boolean confirmed;

	private static final String OK_COMMAND = "Ok";

	private static final String CANCEL_COMMAND = "Cancel";

	/**
	 * Show the duplicate dialog for the given objects.
	 * 
	 * @param document
	 * @param objsToDup
	 * @param viewer
	 * @return true if the dialog was confirmed.
	 */
	public boolean show(Window appFrame, PdfDocumentReader document, Vector<SelectedObject> objsToDup, NotesViewer viewer) {
		this.document = document;
		this.viewer = viewer;
		dialog = DuplicateOptionsDialog.create(appFrame);
		objects = SelectedObject.fromSelection(objsToDup);

		// Must run after the dialog is created, since it also shows or hides the link-replies
		// checkbox.
		String typeOfObject = describeObjects();

		// If describeObjects returns a type name T, the title is T, then " - ", then the localized
		// "Duplicate" string.
		title = typeOfObject + " - " + LabelBundle.PropertyStrings.getString("Duplicate");
		dialog.setTitle(title);

		pageRangePanel = new PageRangeEditor(dialog.getRangePanel(), document);
		// The default range runs from 1 to the page count, so every page is chosen until the user
		// edits it.
		pageRangePanel.setRangeFromBounds(1, document.getPageCount(), "PageAll");

		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);

		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		// Lets componentShown put focus in the range field once the dialog appears.
		dialog.addComponentListener(this);

		dialog.setLocationRelativeTo(appFrame);
		dialog.pack();

		dialog.setVisible(true);

		return confirmed;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == OK_COMMAND) {
			final Set<Integer> pages = pageRangePanel.selectedPages(document);
			reportDocument = document;

			// The work is pages times objects: 5 pages and 7 objects give 35, which goes to a
			// thread with progress, while 4 pages and 8 objects give 32, which runs here.
			if (pages.size() * objects.size() >= 35) {
				final ProgressDialog progress = ProgressDialog.create(dialog, title);
				// The progress dialog offers no way to cancel.
				progress.getCancelButton().setVisible(false);
				// read before the dialog is disposed below
				final boolean linkReplies = dialog.getLinkRepliesCheckBox().isSelected();

				new Thread(new Runnable() {
					@Override
					public void run() {
						applyEdits(progress, pages, linkReplies);
					}
				}).start();
			} else {
				// The current cursor is saved so it can be put back after the edits.
				Cursor pcursor = dialog.getRootPane().getContentPane().getCursor();
				dialog.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				applyEdits(null, pages, dialog.getLinkRepliesCheckBox().isSelected());

				dialog.getRootPane().getContentPane().setCursor(pcursor);
			}

			// Set as soon as the work starts, even if the background thread has not finished yet.
			confirmed = true;

			document = null;

			dialog.dispose();
			dialog = null;
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			// On Cancel, confirmed keeps its value and nothing is edited.
			document = null;

			dialog.dispose();
			dialog = null;
		}
	}

	/**
	 * Duplicate the objects onto the given pages as one undoable edit.
	 */
	private void applyEdits(ProgressDialog progress, Set<Integer> pages, boolean linkReplies) {

		try {
			int curProgressStep = 0;

			if (progress != null) {
				progress.setVisible(true);
			}

			Vector undo = new Vector();
			for (Integer pageNum : pages) {
				if (progress != null) {
					// Page steps fill the bar up to 50: for 4 pages, integer division gives 12,
					// 25, 37 and 50, and BatchEdit then gets the dialog and 50.
					progress.setProgress(((curProgressStep + 1) * 100) / (pages.size() * 2));
					curProgressStep++;
				}
				// pageNum = 1-based
				int index0Based = pageNum.intValue() - 1;
				Vector<PageObject> nodes = new Vector<PageObject>();

				for (int nObject = 0; nObject < objects.size(); nObject++) {
					// An object is never copied onto its own page, so a page that holds every
					// object gets no edit.
					if (objects.get(nObject).getPageIndex() != index0Based) {
						PageObject node = objects.get(nObject).getObject();
						PageObject dup = node.duplicate();
						// The copy shares the original's reply thread, and the thread's owner is
						// set to the copy.
						if (node instanceof AnnotationObject && linkReplies) {
							((AnnotationObject) dup).setReplyThread((ReplyThread) ((AnnotationObject) node).getReplyThread());
							((ReplyThread) ((AnnotationObject) dup).getReplyThread()).setOwner((AnnotationObject) dup);
						}
						dup.initialize();
						nodes.add(dup);

					}
				}
				if (nodes.size() > 0) {
					undo.add(new AddObjectsEdit(nodes, viewer, index0Based, false, false));
				}

			}

			// Nothing is counted or added to the undo history when no page got a copy.
			if (undo.size() > 0) {
				UsageStats.duplicateCount++;

				// One BatchEdit means a single undo removes the copies from every page.
				BatchEdit batchAddAnnotations = new BatchEdit(undo, progress, 50);
				batchAddAnnotations.setTitle(title);
				viewer.getUndoManager().addEdit(batchAddAnnotations);
				viewer.getPageView().refresh();
			}

		} catch (PDFException ex) {
			// The path comes from reportDocument, because document may already be null at this
			// point.
			AppLog.report(ex, reportDocument.getDataSource().getPath());
		} finally {
			// The progress dialog is disposed even when duplication throws.
			if (progress != null) {
				progress.dispose();
			}
		}
	}

	/**
	 * Build a description of the selected objects for the dialog title.
	 * 
	 * @return String
	 */
	private String describeObjects() {
		// With one object, the checkbox shows only for an annotation, and the title is that
		// object's type name.
		if (objects.size() == 1) {
			dialog.getLinkRepliesCheckBox().setVisible(objects.get(0).getObject() instanceof AnnotationObject);
			return (objects.get(0).getObject()).getTypeName();
		} else if (objects.size() > 1) {
			// A pair whose first object is a text replacement is titled "ReplaceText".
			if (objects.size() == 2 && objects.get(0).getObject().isTextReplacement()) {
				return Messages.bundle.getString("ReplaceText");
			}

			String grpType = null;
			boolean isFields = objects.get(0) instanceof SelectedField;
			grpType = (objects.get(0).getObject()).getTypeName();

			for (int n = 1; n < objects.size(); n++) {
				// A mix of fields and non-fields ends the scan with a generic title and shows the
				// checkbox.
				if ((objects.get(n) instanceof SelectedField) != isFields) {
					dialog.getLinkRepliesCheckBox().setVisible(true);
					return Messages.bundle.getString("Objects");
				}

				if (grpType != null) {
					// Once any type name differs, grpType stays null, so the title falls back to
					// Fields or Comments.
					if (!ColorUtil.isEqual(grpType, objects.get(n).getObject().getTypeName())) {
						grpType = null;
					}
				}
			}

			// Hide link to replies if the selection is all fields
			dialog.getLinkRepliesCheckBox().setVisible(!isFields);

			if (grpType != null) {
				return grpType;
			} else if (isFields) {
				return Messages.bundle.getString("Fields"); //$NON-NLS-1$
			} else {
				return Localizer.bundle.getString("Comments");
			}
		} else {
			// Reached only when the selection is empty.
			return Messages.bundle.getString("Objects");
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// We do not use it
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// We do not use it
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// We do not use it
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Focusing the field and selecting its text lets the user type a range that replaces the
		// default.
		dialog.getRangePanel().getRangeField().grabFocus();
		dialog.getRangePanel().getRangeField().selectAll();
	}

}
