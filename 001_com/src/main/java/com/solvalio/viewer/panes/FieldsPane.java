/*
 * Shows the full names of the form fields of the viewer's document in a scrolling list. The list
 * is filled only by refresh, which empties it first and leaves it empty when there is no document
 * or form.
 */
package com.solvalio.viewer.panes;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The fields pane of a viewer's side panel: the full names of the form fields of the document.
 */
public class FieldsPane extends BasePanel {

	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> fieldList = new JList<String>(model);

	/**
	 * Nothing is listed until refresh is called.
	 */
	public FieldsPane(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(viewer, sidePanel, sideToolbarPanel);
		add(new JScrollPane(fieldList), BorderLayout.CENTER);
	}

	/**
	 * Lists the fields of the viewer's document again.
	 */
	public void refresh() {
		// Cleared before the document check, so with no document the list ends empty, not showing
		// the previous document's fields.
		model.clear();
		PdfDocumentReader document = viewer.getDocument();
		if (document == null) {
			return;
		}
		try {
			AcroForm form = document.getAcroForm();
			if (form != null) {
				// One entry per field, in the form's order; duplicate names are kept.
				for (FormField field : form.getFields()) {
					model.addElement(field.getFullName());
				}
			}
		} catch (RuntimeException e) {
			// Names added before the failure stay listed.
			Logger.log(e);
		}
	}

	public JList<String> getFieldList() {
		return fieldList;
	}
}
