/*
 * Renames the selected form widgets to a numbered pattern and records the renames as one undoable
 * edit. showDialog opens a SequentialRenameDialog and wires its OK and Cancel buttons to this
 * object. actionPerformed then reads the pattern and start number, builds one FieldChangeRecord
 * per widget, and passes them to the viewer's undo manager wrapped in a CompoundEdit. The widgets
 * and viewer are kept in fields between the two calls, so showDialog must run before any button
 * event arrives.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.annotations.widgets.FieldWidget;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.undo.FieldChangeRecord;
import com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.viewer.edits.CompoundEdit;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

public class FieldRenameDialog extends CopyrightPanelBase implements ActionListener {

	/**
	 * Set to null whenever the dialog is disposed.
	 */
	private SequentialRenameDialog dialog;
	private Vector<FieldWidget> selectedFields = null;
	private NotesViewer viewer = null;

	/**
	 * actionPerformed compares commands with ==, so the buttons must carry these same constant
	 * strings.
	 */
	private static final String OK_COMMAND = "Ok";
	private static final String CANCEL_COMMAND = "Cancel";

	public void showDialog(Window parent, PdfDocumentReader pdfReader, Vector<FieldWidget> aFields, NotesViewer viewer) {

		this.viewer = viewer;

		dialog = SequentialRenameDialog.create(parent);
		selectedFields = aFields;

		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);

		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		dialog.setLocationRelativeTo(parent);
		dialog.pack();
		dialog.setVisible(true);
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		// Handle OK button
		if (e.getActionCommand() == OK_COMMAND) {
			// Base name
			String basefName = dialog.getPatternField().getText();

			// Field counter
			int counter = ColorUtil.toInt(dialog.getStartNumberSpinner().getValue());

			// One past the last number: with start 1 and three widgets, i runs 1, 2, 3.
			int end = selectedFields.size() + counter;

			Vector<FieldChangeRecord> wdFRecords = new Vector<FieldChangeRecord>();

			// List of all fields that have already been added to the list of
			// fields to be renamed
			Vector<FormField2> vRenameFields = new Vector<FormField2>();

			// Shallow clone of selectedFields, so that they can be removed
			// directly from the iterating vector
			Vector<FieldWidget> vToProcessList = (Vector<FieldWidget>) selectedFields.clone();

			for (int i = counter; i < end; i++) {
				// Widgets are taken from the end of the copy, so the last selected gets the start
				// number: with pattern "Text", start 1 and widgets [A, B, C], C becomes Text1, B
				// Text2 and A Text3.
				FieldWidget fw = vToProcessList.remove(vToProcessList.size() - 1);
				// The field, not the widget, is renamed. A second widget of a field already seen
				// would give that field two names, so the whole rename is abandoned: no record is
				// kept and the dialog closes.
				FormField2 pdfField = (FormField2) fw.getAnnotation().getField();

				// contains widgets of the same field
				if (vRenameFields.contains(pdfField)) {
					// can't rename a field with more than one selected widget
					MessageDialog.showWarning(dialog,
							PropertyStrings.bundle.getString("SelectionContainsLinkedFields"));
					dialog.dispose();
					dialog = null;
					return;
				} else {
					vRenameFields.add(pdfField);
				}
				String name = basefName + i;

				// A name already in the form stops the rename; returning without disposing leaves
				// the dialog open and records nothing.
				if (viewer.getDocumentReader().getAcroForm().getFieldByName(name) != null) {
					// field name is not unique
					MessageDialog.showWarning(dialog,
							PropertyStrings.bundle.getString("FieldNamePatternExists"));
					return;
				}

				OcrDocument ocrPage = (OcrDocument) fw.getPage();
				// A widget with no page is recorded with index 0.
				int pageIndex = 0;
				if (ocrPage != null) {
					pageIndex = ocrPage.getPageIndex();
				}

				HashMap<String, Object> changes = new HashMap<String, Object>();

				String pFieldName = name;

				// A dotted name splits into a parent path and a last part. "group.item1" gives the
				// field name "item1", plus a ParentName change to "group" unless the field's
				// parent already has the full name "group".
				if (pFieldName.contains(".")) {
					pFieldName = pFieldName.substring(pFieldName.lastIndexOf(".") + 1);
					if (pdfField.getParent() == null ||
							!ColorUtil.isEqual(pdfField.getParent().getFullName(), name
									.substring(0, name.lastIndexOf(".")))) {
						changes.put("ParentName", name.substring(0, name.lastIndexOf(".")));
					}
				} else {
					// Top level field, but does the field have a parent?
					if (pdfField.getParent() != null) {
						// A null ParentName records that the field leaves its parent to become
						// top-level.
						changes.put("ParentName", null);
					}
				}

				if (!ColorUtil.isEqual(pdfField.getName(), pFieldName)) {
					changes.put("FieldName", pFieldName);
				}

				// A record is added even when changes is empty, that is, when the field already
				// has this name and parent.
				wdFRecords.add(new FieldChangeRecord(fw.getAnnotation(), viewer, pageIndex, true, changes));
			}

			// Only an empty selection leaves this false, since every loop pass that does not
			// return adds a record.
			if (wdFRecords.size() > 0) {
				UsageStats.sequentialRenameCount++;

				CompoundEdit command = new CompoundEdit(wdFRecords);
				command.setDescription(Messages.bundle.getString("Fields") + " - " + PropertyStrings.bundle.getString("SequentialRenaming"));

				try {
					viewer.getUndoManager().addEdit(command);
				} catch (Exception ex) {
				}

				viewer.getPagePanel().refresh();
			}

			dialog.dispose();
			dialog = null;

		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			dialog.dispose();
			dialog = null;
		}
	}
}
