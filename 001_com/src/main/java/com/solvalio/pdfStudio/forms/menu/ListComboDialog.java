package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;

import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The properties dialog of list boxes and combo boxes: the choice options and, for list boxes,
 * the selection change script.
 */
public class ListComboDialog extends WidgetDialogView {
	private final boolean listBox;
	private MixedCheckBox commitImmediatelyCheckBox, multiSelectCheckBox, sortCheckBox, editableCheckBox, spellCheckCheckBox;
	private JPanel defaultSelectionPanel;
	private JRadioButton noKeystrokeScriptRadio, customKeystrokeScriptRadio;
	private JTextArea keystrokeScriptField;

	/**
	 * @param listBox whether the dialog is for list boxes (with the selection change script)
	 */
	public static ListComboDialog create(Window parent, boolean listBox) {
		ListComboDialog dialog = new ListComboDialog(parent, listBox);
		dialog.build();
		return dialog;
	}

	protected ListComboDialog(Window parent, boolean listBox) {
		super(parent);
		this.listBox = listBox;
	}

	public boolean isListBox() {
		return listBox;
	}

	@Override
	protected JComponent createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		addRow(panel, row++, null, getDefaultSelectionPanel());
		addRow(panel, row++, null, getSortCheckBox());
		addRow(panel, row++, null, getEditableCheckBox());
		addRow(panel, row++, null, getSpellCheckCheckBox());
		addRow(panel, row++, null, getMultiSelectCheckBox());
		addRow(panel, row++, null, getCommitImmediatelyCheckBox());
		ButtonGroup group = new ButtonGroup();
		group.add(getNoKeystrokeScriptRadio());
		group.add(getCustomKeystrokeScriptRadio());
		addRow(panel, row++, null, getNoKeystrokeScriptRadio());
		addRow(panel, row++, null, getCustomKeystrokeScriptRadio());
		addRow(panel, row++, null, new JScrollPane(getKeystrokeScriptField()));
		return panel;
	}

	public MixedCheckBox getCommitImmediatelyCheckBox() {
		if (commitImmediatelyCheckBox == null) {
			commitImmediatelyCheckBox = new MixedCheckBox(Messages.getString("CommitImmediately")); //$NON-NLS-1$
		}
		return commitImmediatelyCheckBox;
	}

	public MixedCheckBox getMultiSelectCheckBox() {
		if (multiSelectCheckBox == null) {
			multiSelectCheckBox = new MixedCheckBox(Messages.getString("MultipleSelection")); //$NON-NLS-1$
		}
		return multiSelectCheckBox;
	}

	public MixedCheckBox getSortCheckBox() {
		if (sortCheckBox == null) {
			sortCheckBox = new MixedCheckBox(Messages.getString("SortItems")); //$NON-NLS-1$
		}
		return sortCheckBox;
	}

	public MixedCheckBox getEditableCheckBox() {
		if (editableCheckBox == null) {
			editableCheckBox = new MixedCheckBox(Messages.getString("AllowCustomText")); //$NON-NLS-1$
		}
		return editableCheckBox;
	}

	public MixedCheckBox getSpellCheckCheckBox() {
		if (spellCheckCheckBox == null) {
			spellCheckCheckBox = new MixedCheckBox(Messages.getString("CheckSpelling")); //$NON-NLS-1$
		}
		return spellCheckCheckBox;
	}

	public JPanel getDefaultSelectionPanel() {
		if (defaultSelectionPanel == null) {
			defaultSelectionPanel = new JPanel();
		}
		return defaultSelectionPanel;
	}

	public JRadioButton getNoKeystrokeScriptRadio() {
		if (noKeystrokeScriptRadio == null) {
			noKeystrokeScriptRadio = new JRadioButton(Messages.getString("NoScript")); //$NON-NLS-1$
			noKeystrokeScriptRadio.setVisible(listBox);
		}
		return noKeystrokeScriptRadio;
	}

	public JRadioButton getCustomKeystrokeScriptRadio() {
		if (customKeystrokeScriptRadio == null) {
			customKeystrokeScriptRadio = new JRadioButton(Messages.getString("SelectionChangeScript")); //$NON-NLS-1$
			customKeystrokeScriptRadio.setVisible(listBox);
		}
		return customKeystrokeScriptRadio;
	}

	public JTextArea getKeystrokeScriptField() {
		if (keystrokeScriptField == null) {
			keystrokeScriptField = new JTextArea(4, 30);
			keystrokeScriptField.setVisible(listBox);
		}
		return keystrokeScriptField;
	}
}
