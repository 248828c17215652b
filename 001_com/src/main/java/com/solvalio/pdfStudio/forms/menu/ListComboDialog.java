/*
 * Builds the options page of the list box and combo box properties dialog and keeps its choice
 * items in step with a form field. The check boxes are MixedCheckBox instances, so a selection of
 * several fields can show a mixed state, and ListComboHelper keeps them consistent. The items live
 * in one DefaultListModel. setVisible reloads it from the first chosen widget's ChoiceField each
 * time the dialog is shown, and an OK listener writes it back when it differs. The selection
 * change script controls are built for both kinds of field but shown only for list boxes.
 */
package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.forms.ChoiceField;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The properties dialog of list boxes and combo boxes: the choice options and, for list boxes,
 * the selection change script.
 */
public class ListComboDialog extends WidgetDialogView {
	/**
	 * Set in the constructor; the script radios and text area read it when they are first created,
	 * to decide whether they are shown.
	 */
	private final boolean listBox;
	private MixedCheckBox commitImmediatelyCheckBox, multiSelectCheckBox, sortCheckBox, editableCheckBox, spellCheckCheckBox;
	private JPanel defaultSelectionPanel;
	private JRadioButton noKeystrokeScriptRadio, customKeystrokeScriptRadio;
	private JTextArea keystrokeScriptField;
	private JPanel itemsPanel;
	private JTextField itemField;
	/**
	 * Backs itemList; Add, Remove, setVisible and the OK listener all read or change this one
	 * model, so it must stay the list's model.
	 */
	private final DefaultListModel<String> items = new DefaultListModel<String>();
	private final JList<String> itemList = new JList<String>(items);

	/**
	 * @param listBox whether the dialog is for list boxes (with the selection change script)
	 */
	public static ListComboDialog create(Window parent, boolean listBox) {
		// The constructor is protected, so dialogs are made here, and listBox is already set when
		// build runs and the lazy getters read it.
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
		// Each row gets a null label, so the check boxes and radios carry their own text; rows
		// appear in the order of the row++ calls.
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		addRow(panel, row++, null, getDefaultSelectionPanel());
		addRow(panel, row++, null, getItemsPanel());
		addRow(panel, row++, null, getSortCheckBox());
		addRow(panel, row++, null, getEditableCheckBox());
		addRow(panel, row++, null, getSpellCheckCheckBox());
		addRow(panel, row++, null, getMultiSelectCheckBox());
		addRow(panel, row++, null, getCommitImmediatelyCheckBox());
		// The group lets only one script radio be selected; ListComboHelper.updateScriptControls
		// enables the text area only while the custom one is chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(getNoKeystrokeScriptRadio());
		group.add(getCustomKeystrokeScriptRadio());
		addRow(panel, row++, null, getNoKeystrokeScriptRadio());
		addRow(panel, row++, null, getCustomKeystrokeScriptRadio());
		addRow(panel, row++, null, new JScrollPane(getKeystrokeScriptField()));
		return panel;
	}

	/**
	 * Each getter creates its control on the first call and returns the same instance afterwards,
	 * so the panel and ListComboHelper work on one object.
	 */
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

	/**
	 * The choice items: a text typed in the field is added by Add, the selected item is removed by
	 * Remove. In widget mode the items are read from the first field when the dialog opens and
	 * written back to it on OK, when they were changed.
	 */
	public JPanel getItemsPanel() {
		if (itemsPanel == null) {
			// Built only on the first call, so the Add, Remove and OK listeners are attached once
			// however often the getter runs.
			itemsPanel = new JPanel(new BorderLayout());
			itemField = new JTextField(20);
			JButton add = new JButton(Messages.getString("Add")); //$NON-NLS-1$
			JButton remove = new JButton(Messages.getString("Remove")); //$NON-NLS-1$
			add.addActionListener(e -> {
				// Blank text and a text already in the list are both ignored, e.g. adding "Red"
				// twice keeps one entry; the field is cleared either way.
				if (!itemField.getText().isEmpty() && !items.contains(itemField.getText())) {
					items.addElement(itemField.getText());
				}
				itemField.setText(""); //$NON-NLS-1$
			});
			// Pressing Enter in the text field clicks Add.
			itemField.addActionListener(e -> add.doClick());
			remove.addActionListener(e -> {
				// getSelectedIndex is -1 when nothing is selected, so Remove then does nothing.
				if (itemList.getSelectedIndex() >= 0) {
					items.remove(itemList.getSelectedIndex());
				}
			});
			JPanel entry = new JPanel();
			entry.add(itemField);
			entry.add(add);
			entry.add(remove);
			itemsPanel.add(entry, BorderLayout.NORTH);
			itemList.setVisibleRowCount(4);
			itemsPanel.add(new JScrollPane(itemList), BorderLayout.CENTER);
			// In tool mode getChoiceField gives null and nothing is written.
			getOkButton().addActionListener(e -> {
				ChoiceField field = getChoiceField();
				// The items and the field's display values are compared as lists in order, with a
				// missing list taken as empty; items [A, B] against [A, B] write nothing, while
				// [B, A] is written because the order differs.
				if (field != null && !Collections.list(items.elements()).equals(field.getDisplayValues() == null ? new Vector<String>() : field.getDisplayValues())) {
					try {
						// An emptied list is passed as null rather than as an empty vector; an
						// exception is printed and the dialog carries on.
						field.setOptions(null, items.isEmpty() ? null : new Vector<String>(Collections.list(items.elements())));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return itemsPanel;
	}

	/**
	 * The first chosen widget's choice field, from the properties controller listening on OK;
	 * null in tool mode.
	 */
	private ChoiceField getChoiceField() {
		// Scans the OK button's listeners for a WidgetDialogBase whose first widget holds a choice
		// field; the first such listener decides.
		for (ActionListener l : getOkButton().getActionListeners()) {
			if (l instanceof WidgetDialogBase && ((WidgetDialogBase) l).getFirstWidget() != null
					&& ((WidgetDialogBase) l).getFirstWidget().getField() instanceof ChoiceField) {
				return (ChoiceField) ((WidgetDialogBase) l).getFirstWidget().getField();
			}
		}
		return null;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Cleared first so the items of the widget shown last time do not remain; with no
			// choice field the list opens empty.
			items.clear();
			ChoiceField field = getChoiceField();
			if (field != null && field.getDisplayValues() != null) {
				for (String item : field.getDisplayValues()) {
					items.addElement(item);
				}
			}
		}
		super.setVisible(b);
	}

	public JRadioButton getNoKeystrokeScriptRadio() {
		if (noKeystrokeScriptRadio == null) {
			noKeystrokeScriptRadio = new JRadioButton(Messages.getString("NoScript")); //$NON-NLS-1$
			// This radio, the custom radio and the script area are hidden for combo boxes.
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
