package com.solvalio.pdfStudio.gui;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The strip at the top of the profile dialogs: a combo box of the choices (profiles, modes) and a
 * check box, both empty until the dialog's code fills them.
 */
public class BannerPanel extends JPanel {
	private JComboBox<Object> combo;
	private JCheckBox checkBox;

	public BannerPanel() {
		super(new MigLayout("fillx, insets 0")); //$NON-NLS-1$
		add(getCombo(), "growx"); //$NON-NLS-1$
		add(getCheckBox());
	}

	public JComboBox<Object> getCombo() {
		if (combo == null) {
			combo = new JComboBox<Object>();
		}
		return combo;
	}

	public JCheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = new JCheckBox();
		}
		return checkBox;
	}
}
