/*
 * Builds the options page of the push button properties dialog: two combos and a label field, each
 * created lazily by its getter and returned again afterwards. PushButtonHelper works on these same
 * instances, filling the combos and clearing the field.
 */
package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;

import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The properties dialog of push buttons: layout, highlight behaviour and label.
 */
public class PushButtonDialog extends WidgetDialogView {
	private JComboBox<String> layoutCombo, behaviorCombo;
	private JTextField labelField;

	/**
	 * The constructor is protected; this builds the dialog before returning it.
	 */
	public static PushButtonDialog create(Window parent) {
		PushButtonDialog dialog = new PushButtonDialog(parent);
		dialog.build();
		return dialog;
	}

	protected PushButtonDialog(Window parent) {
		super(parent);
	}

	@Override
	protected JComponent createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		addRow(panel, row++, new JLabel(Messages.getString("Layout") + ":"), getLayoutCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("Behavior") + ":"), getBehaviorCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("Label") + ":"), getLabelField()); //$NON-NLS-1$ //$NON-NLS-2$
		return panel;
	}

	public JComboBox<String> getLayoutCombo() {
		// Created empty; PushButtonHelper.fillControls puts the seven layouts here and the four
		// highlight modes in the behaviour combo.
		if (layoutCombo == null) {
			layoutCombo = new JComboBox<String>();
		}
		return layoutCombo;
	}

	public JComboBox<String> getBehaviorCombo() {
		if (behaviorCombo == null) {
			behaviorCombo = new JComboBox<String>();
		}
		return behaviorCombo;
	}

	public JTextField getLabelField() {
		if (labelField == null) {
			labelField = new JTextField(20);
		}
		return labelField;
	}
}
