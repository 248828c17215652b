package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.SignatureFormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.viewer.toolbar.Viewer;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The choices of the signature properties dialog: which fields signing locks.
 */
public class SignatureHelper {

	/**
	 * The /Lock actions of a signature field: all fields, the fields listed, or all but them.
	 */
	public static void fillLockActionCombo(JComboBox<String> combo) {
		combo.removeAllItems();
		combo.addItem("All"); //$NON-NLS-1$
		combo.addItem("Include"); //$NON-NLS-1$
		combo.addItem("Exclude"); //$NON-NLS-1$
	}

	/**
	 * Lists the full names of the document's fields other than signatures.
	 */
	public static void fillFieldList(Viewer viewer, JList<String> list) {
		DefaultListModel<String> model = (DefaultListModel<String>) list.getModel();
		model.clear();
		if (viewer == null || viewer.getDocument() == null) {
			return;
		}
		AcroForm form = viewer.getDocument().getAcroForm();
		if (form == null) {
			return;
		}
		for (FormField field : form.getFields()) {
			if (!(field instanceof SignatureFormField) && !model.contains(field.getFullName())) {
				model.addElement(field.getFullName());
			}
		}
	}

	public static void setControlsEnabled(boolean enable, SignatureDialog dialog) {
		dialog.getNothingRadio().setEnabled(enable);
		dialog.getRunScriptRadio().setEnabled(enable);
		dialog.getLockFieldsRadio().setEnabled(enable);
		updateScriptControls(dialog);
	}

	/**
	 * The script and the lock choices can be edited only while their radio is chosen.
	 */
	public static void updateScriptControls(SignatureDialog dialog) {
		dialog.getScriptField().setEnabled(dialog.getRunScriptRadio().isSelected() && dialog.getRunScriptRadio().isEnabled());
		dialog.getLockActionCombo().setEnabled(dialog.getLockFieldsRadio().isSelected() && dialog.getLockFieldsRadio().isEnabled());
		updateLockControls(dialog);
	}

	/**
	 * The field list is used unless all fields are locked.
	 */
	public static void updateLockControls(SignatureDialog dialog) {
		dialog.getLockFieldList().setEnabled(dialog.getLockActionCombo().isEnabled()
				&& dialog.getLockActionCombo().getSelectedItem() != null && !"All".equals(dialog.getLockActionCombo().getSelectedItem())); //$NON-NLS-1$
	}
}
