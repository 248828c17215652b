/*
 * Shows a modal dialog that asks for a password and returns what was typed. showPasswordDialog
 * builds the dialog for the owner window, can replace the prompt text, then packs, centers and
 * shows it. Because the dialog is modal, setVisible blocks until OK or Cancel disposes it, and
 * only then are the passwords read. The component getters create each widget on first call, and
 * the button listeners set the password field that getPasswords reports.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog {

	private JOptionPane optionPane = null;
	private JLabel messageLabel = null;
	private JPasswordField passwordField = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private String password;

	/**
	 * Creates the dialog owned by a frame.
	 */
	private PasswordDialog(Frame owner) {
		super(owner);
		setUpDialog();
	}

	private PasswordDialog(Dialog owner) {
		super(owner);
		setUpDialog();
	}

	/**
	 * This method initializes this dialog
	 */
	private void setUpDialog() {
		// Modal is required so that setVisible in showPasswordDialog waits until a button has
		// stored the result.
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("Enter Password");
		this.setContentPane(getOptionPane());
		// With OK as the default button, pressing Enter in the password field submits the entry.
		getRootPane().setDefaultButton(getOkButton());
	}

	/**
	 * This method initializes optionPane
	 * 
	 * @return javax.swing.JOptionPane
	 */
	private JOptionPane getOptionPane() {
		if (optionPane == null) {
			// The label and field form the message body; the two custom buttons replace the
			// standard ones, with OK preselected.
			Object[] message = { getMessageLabel(), getPasswordField() };
			Object[] options = { getOkButton(), getCancelButton() };
			optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		}
		return optionPane;
	}

	/**
	 * This method initializes passwordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
		}
		return passwordField;
	}

	/**
	 * Returns null after Cancel or an empty entry; otherwise a one-element array, so typing abc
	 * gives {"abc"}.
	 */
	public String[] getPasswords() {
		if (password == null)
			return null;
		return new String[] { password };
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.bundle.getString("Ok"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					password = new String(getPasswordField().getPassword());
					// An empty entry is treated like Cancel, so callers get null in both cases.
					if (password.length() == 0)
						password = null;
					PasswordDialog.this.dispose();
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.bundle.getString("Cancel"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					password = null;
					PasswordDialog.this.dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes messageLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel();
			messageLabel.setText(Messages.bundle.getString("Pleaseenterpassword"));
		}
		return messageLabel;
	}

	public static String[] showPasswordDialog(String message, Window owner) {
		PasswordDialog pd = null;
		// Chooses the constructor matching the owner type; any other window, or a null owner,
		// gives a dialog with no owner.
		if (owner instanceof Frame)
			pd = new PasswordDialog((Frame) owner);
		else if (owner instanceof Dialog)
			pd = new PasswordDialog((Dialog) owner);
		else
			pd = new PasswordDialog((Frame) null);
		if (message != null)
			pd.getMessageLabel().setText(message);
		pd.pack();
		ColorUtil.centerOnOwner(owner, pd);
		pd.setVisible(true);
		// Reached only after the modal dialog has been disposed by one of the buttons.
		return pd.getPasswords();

	}

}
