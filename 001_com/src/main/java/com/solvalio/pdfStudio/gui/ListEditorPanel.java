/*
 * Abstract dialog base whose options panel is a titled row holding a combo box followed by Add and
 * Edit buttons. Each control is created by its getter on first call and cached, so subclasses and
 * the panel work with the same instances. Subclasses provide the border title.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import com.solvalio.notes.resources.Messages;

import net.miginfocom.swing.MigLayout;

public abstract class ListEditorPanel extends ExportDialog {

	private JButton addProfileButton;

	private JButton editButton;

	private JComboBox comboBox;

	private JPanel contentPanel2;

	public abstract String getBorderTitle();

	public ListEditorPanel(DocumentActions documentActions) {
		super(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	public JButton getAddProfileButton() {
		if (addProfileButton == null) {
			addProfileButton = new JButton(Messages.getString("Add"));
		}

		return addProfileButton;
	}

	public JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton(Messages.getString("Edit"));
			// The enabled state is decided once, from the combo model's size when the button is
			// first built. An empty model gives a disabled button.
			if (getComboBox().getModel().getSize() > 0) {
				editButton.setEnabled(true);
			} else {
				editButton.setEnabled(false);
			}
		}

		return editButton;
	}

	public JComboBox getComboBox() {
		if (comboBox == null) {
			comboBox = new JComboBox();
		}

		return comboBox;
	}

	@Override
	protected JPanel createOptionsPanel() {
		if (contentPanel2 == null) {
			contentPanel2 = new JPanel(new MigLayout("ins 0, filly"));
			contentPanel2.setBorder(BorderFactory.createTitledBorder(getBorderTitle()));

			// "pref+100!" fixes the combo's width at its preferred width plus 100 px.
			contentPanel2.add(getComboBox(), "width pref+100!");
			contentPanel2.add(getAddProfileButton());
			contentPanel2.add(getEditButton());
		}

		return contentPanel2;
	}
}
