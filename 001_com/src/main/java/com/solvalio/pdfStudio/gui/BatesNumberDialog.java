package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Asks for the parts of a Bates number field: start number, number of digits, prefix and suffix.
 * The dialog is modal and shown by the constructor; getResult is APPROVE when it was confirmed.
 */
public class BatesNumberDialog {
	public static final int APPROVE = JOptionPane.OK_OPTION;

	private final JSpinner startSpinner = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
	private final JSpinner digitsSpinner = new JSpinner(new SpinnerNumberModel(6, 1, 15, 1));
	private final JTextField prefixField = new JTextField(12);
	private final JTextField suffixField = new JTextField(12);
	private final int result;

	public BatesNumberDialog(Dialog owner) {
		JPanel panel = new JPanel(new MigLayout("", "[][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(new JLabel(LabelBundle.lookup.getString("StartNumber"))); //$NON-NLS-1$
		panel.add(startSpinner, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("Digits"))); //$NON-NLS-1$
		panel.add(digitsSpinner, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("Prefix"))); //$NON-NLS-1$
		panel.add(prefixField, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("Suffix"))); //$NON-NLS-1$
		panel.add(suffixField, "wrap"); //$NON-NLS-1$

		result = JOptionPane.showConfirmDialog(owner, panel, LabelBundle.lookup.getString("BatesNumber"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
	}

	public int getResult() {
		return result;
	}

	public int getStartNumber() {
		return (Integer) startSpinner.getValue();
	}

	public int getDigitCount() {
		return (Integer) digitsSpinner.getValue();
	}

	public String getPrefix() {
		return prefixField.getText();
	}

	public String getSuffix() {
		return suffixField.getText();
	}
}
