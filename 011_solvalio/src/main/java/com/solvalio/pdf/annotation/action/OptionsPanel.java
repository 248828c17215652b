package com.solvalio.pdf.annotation.action;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows one row per option: the option name and its value.
 */
public class OptionsPanel {
	private JPanel panel = new JPanel(new GridLayout(0, 2, 10, 4));

	public OptionsPanel() {
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
	}

	/**
	 * Fills the rows from options and values of the same index; a missing value shows empty.
	 */
	public void setValues(String[] options, String[] values) {
		panel.removeAll();
		if (options != null) {
			for (int i = 0; i < options.length; i++) {
				panel.add(new JLabel(options[i]));
				panel.add(new JLabel(values != null && i < values.length && values[i] != null ? values[i] : "")); //$NON-NLS-1$
			}
		}
		panel.revalidate();
	}

	public JPanel getPanel() {
		return panel;
	}
}
