/*
 * Builds the options page of the signature field properties dialog. Three exclusive radios choose
 * between nothing, a script and locking fields, with the script area, the lock action combo and
 * the field list below them. Controls are made lazily by their getters and the same ones are
 * returned later. SignatureHelper fills the combo and the list and enables each part only while
 * its radio is chosen.
 */
package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;

import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The properties dialog of signature fields: what happens when the field is signed, nothing, a
 * script or locking fields.
 */
public class SignatureDialog extends WidgetDialogView {
	private JRadioButton nothingRadio, runScriptRadio, lockFieldsRadio;
	private JTextArea scriptField;
	private JComboBox<String> lockActionCombo;
	private JList<String> lockFieldList;

	/**
	 * The constructor is protected; this builds the dialog before returning it.
	 */
	public static SignatureDialog create(Window parent) {
		SignatureDialog dialog = new SignatureDialog(parent);
		dialog.build();
		return dialog;
	}

	protected SignatureDialog(Window parent) {
		super(parent);
	}

	@Override
	protected JComponent createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// Grouping the three radios makes them exclusive, which
		// SignatureHelper.updateScriptControls relies on to enable one part at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(getNothingRadio());
		group.add(getRunScriptRadio());
		group.add(getLockFieldsRadio());
		int row = 0;
		addRow(panel, row++, null, getNothingRadio());
		addRow(panel, row++, null, getRunScriptRadio());
		addRow(panel, row++, null, new JScrollPane(getScriptField()));
		addRow(panel, row++, null, getLockFieldsRadio());
		addRow(panel, row++, null, getLockActionCombo());
		addRow(panel, row++, null, new JScrollPane(getLockFieldList()));
		return panel;
	}

	public JRadioButton getNothingRadio() {
		if (nothingRadio == null) {
			nothingRadio = new JRadioButton(Messages.getString("NothingHappens")); //$NON-NLS-1$
		}
		return nothingRadio;
	}

	public JRadioButton getRunScriptRadio() {
		if (runScriptRadio == null) {
			runScriptRadio = new JRadioButton(Messages.getString("RunScript")); //$NON-NLS-1$
		}
		return runScriptRadio;
	}

	public JRadioButton getLockFieldsRadio() {
		if (lockFieldsRadio == null) {
			lockFieldsRadio = new JRadioButton(Messages.getString("MarkReadOnly")); //$NON-NLS-1$
		}
		return lockFieldsRadio;
	}

	public JTextArea getScriptField() {
		if (scriptField == null) {
			scriptField = new JTextArea(4, 30);
		}
		return scriptField;
	}

	public JComboBox<String> getLockActionCombo() {
		// Filled by SignatureHelper with All, Include and Exclude; choosing All disables the field
		// list.
		if (lockActionCombo == null) {
			lockActionCombo = new JComboBox<String>();
		}
		return lockActionCombo;
	}

	public JList<String> getLockFieldList() {
		if (lockFieldList == null) {
			// The model must stay a DefaultListModel, since SignatureHelper.fillFieldList casts it
			// to that type to clear and refill it.
			lockFieldList = new JList<String>(new DefaultListModel<String>());
			lockFieldList.setVisibleRowCount(6);
		}
		return lockFieldList;
	}
}
