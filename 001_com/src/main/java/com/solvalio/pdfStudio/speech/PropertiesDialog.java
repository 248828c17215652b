/*
 * Edits a structure element's properties in a modal dialog. The static showDialog builds the
 * wrapper, whose constructor copies the element's type, title, actual text, alternate text, id and
 * language into the dialog's fields and wires the OK and Cancel buttons to this listener. OK
 * writes the fields back through applyFields and records RESULT_OK only if no PDFException is
 * thrown. If one is thrown, an error message is shown and the dialog stays open. Cancel records
 * RESULT_CANCEL and closes the dialog.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;

public class PropertiesDialog implements ActionListener {
	private TagPropertiesDialog dialog;
	private StructElement properties;
	
	private static final String OK_COMMAND = "Ok"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_OK = 1;
	
	/**
	 * Starts as cancel, so closing the dialog without pressing OK reports RESULT_CANCEL.
	 */
	private int result = RESULT_CANCEL;
	
	private PropertiesDialog(Window parent, StructElement elements) {
		dialog = new TagPropertiesDialog(parent);
		properties = elements;
		
		populateFields();
	}
	
	private void populateFields() {
		// Populate the structure type list
		dialog.getTypeCombo().setModel(new DefaultComboBoxModel<String>(StructureTypes.listLongNames()));
		String sType = StructureTypes.longNameFor(properties.getStructureType());
		// The type is selected only when it maps to a known long name; otherwise the combo keeps
		// the model's default selection.
		if (sType != null)
			dialog.getTypeCombo().setSelectedItem(sType);
		
		dialog.getTitleField().setText(properties.getTitle());
		dialog.getActualTextField().setText(properties.getActualText());
		dialog.getAlternateTextArea().setText(properties.getAlt());
		dialog.getIdField().setText(properties.getId());
		
		dialog.getLanguageCombo().setModel(new DefaultComboBoxModel<String>(LanguageCodes.languageNames()));
		if (properties.getLanguage() != null) {
			String sLang = LanguageCodes.nameFor(properties.getLanguage());
			// Falls back to the raw language value when it has no display name in the list.
			dialog.getLanguageCombo().setSelectedItem(sLang != null ? sLang : properties.getLanguage());
		} else {
			dialog.getLanguageCombo().setSelectedItem(null);
		}
		
		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);
		
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		
		dialog.setTitle(LabelBundle.lookup.getString("ObjectProperties"));
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setResizable(false);
		// The dialog is made modal here, before showDialog makes it visible.
		dialog.setModal(true);
	}
	
	public static int showDialog(Window parent, StructElement elements) {
		PropertiesDialog pd = new PropertiesDialog(parent, elements);
		// The value returned next is whatever the button handlers stored before the dialog was
		// disposed.
		pd.dialog.setVisible(true);
		return pd.result;
	}
	
	private void applyFields() throws PDFException {
		// The id is written only when the field is non-empty and differs from the current id, so
		// clearing the field keeps the old id.
		if (!ColorUtil.isEmpty(dialog.getIdField().getText()) && !ColorUtil.isEqual(dialog.getIdField().getText(), properties.getId()))
			properties.setId(dialog.getIdField().getText());
		
		properties.setStructureType(StructureTypes.shortNameFor((String)dialog.getTypeCombo().getSelectedItem()));
		properties.setTitle(dialog.getTitleField().getText());
		properties.setActualText(dialog.getActualTextField().getText());
		properties.setAlt(dialog.getAlternateTextArea().getText());
		
		String sLang = (String)dialog.getLanguageCombo().getSelectedItem();
		// An empty language selection leaves the element's language unchanged.
		if (!ColorUtil.isEmpty(sLang)) {
			String sCode = LanguageCodes.codeFor(sLang);
			// A known language name is stored as its code in upper case; any other text is stored
			// exactly as selected.
			properties.setLanguage(sCode != null ? sCode.toUpperCase() : sLang);
		}
		
	} 

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference against the same constants that were assigned to the
		// buttons.
		if (e.getActionCommand() == OK_COMMAND) {
			try {
				applyFields();
				result = RESULT_OK;
				// The dialog is disposed only after every field was applied, so a failure leaves
				// it open for correction.
				dialog.dispose();
			} catch (PDFException ex) {
				MessageDialog.showErrorMessage(dialog, ex.getMessage());
			}
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			result = RESULT_CANCEL;
			dialog.dispose();
		}
		
	}
}
