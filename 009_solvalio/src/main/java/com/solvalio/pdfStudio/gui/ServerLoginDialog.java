package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.Messages;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that asks for a server, port, user name and password. Each getter builds its component on
 * the first call and returns the same instance afterward.
 */
public class ServerLoginDialog extends BaseDialog {
	private JPanel ivjJDialogContentPane = null;

	private JLabel ivjCredentialsLabel = null;
	private JLabel ivjServerLabel = null;
	private JTextField ivjServerField = null;
	private JLabel ivjPortLabel = null;
	private JTextField ivjPortField = null;
	private JLabel ivjUserLabel = null;
	private JTextField ivjUserField = null;
	private JLabel ivjPasswordLabel = null;
	private JPasswordField ivjPasswordField = null;
	private JCheckBox ivjRememberPasswordBox = null;
	private PopupLabel ivjPasswordWarning = null;

	private ButtonBar ivjButtonBar = null;
	private JButton ivjOKButton = null;
	private JButton ivjCancelButton = null;


	public ServerLoginDialog(Dialog dlg) {
		super(dlg);
		initDialog();
	}

	private void initDialog() {
		this.setTitle(Messages.bundle.getString("UserInformation"));//$NON-NLS-1$
		
		// getContentPane is overridden to build the laid-out panel, so this call installs that
		// panel as the dialog's content pane.
		setContentPane(getContentPane());
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(getOkButton());
	}

	/**
	 * Return the JDialogContentPane property value.
	 *
	 * @return javax.swing.JPanel
	 */
	@Override
	public JPanel getContentPane() {
		if (ivjJDialogContentPane == null) {
			// "fillx" lets the columns stretch to the dialog width. Each row is a label followed
			// by a field with "growx, wrap", so the field takes the spare width and the next label
			// starts a new row.
			ivjJDialogContentPane = new JPanel(new MigLayout("fillx"));//$NON-NLS-1$
			// Spans all columns above the field rows, with a 20 pixel gap below it.
			ivjJDialogContentPane.add(getCredentialsLabel(), "spanx, gapbottom 20px"); //$NON-NLS-1$
			ivjJDialogContentPane.add(getServerLabel());
			ivjJDialogContentPane.add(getServerField(), "growx, wrap"); //$NON-NLS-1$
			
			ivjJDialogContentPane.add(getPortLabel());
			ivjJDialogContentPane.add(getPortField(), "growx, wrap"); //$NON-NLS-1$
			
			ivjJDialogContentPane.add(getUserLabel());
			ivjJDialogContentPane.add(getUserField(), "growx, wrap"); //$NON-NLS-1$
			
			ivjJDialogContentPane.add(getPasswordLabel());
			ivjJDialogContentPane.add(getPasswordField(), "growx, wrap"); //$NON-NLS-1$
			ivjJDialogContentPane.add(getRememberPasswordBox(), "skip, split 2"); //$NON-NLS-1$
			ivjJDialogContentPane.add(getPasswordWarning(), "wrap"); //$NON-NLS-1$
			// Spans the last row and is aligned to the right edge under the fields.
			ivjJDialogContentPane.add(getButtonBar(), "spanx, align right"); //$NON-NLS-1$
		}
		return ivjJDialogContentPane;
	}

	/**
	 * Return the CredentialsLabel property value.
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getCredentialsLabel() {
		if (ivjCredentialsLabel == null) {
			ivjCredentialsLabel = new JLabel(Messages.bundle.getString("EnterCredentials"));//$NON-NLS-1$
		}
		return ivjCredentialsLabel;
	}

	/**
	 * Return the ServerLabel property value.
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getServerLabel() {
		if (ivjServerLabel == null) {
			ivjServerLabel = new JLabel(Messages.bundle.getString("OutgoingServer") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ivjServerLabel;
	}

	/**
	 * Return the ServerField property value.
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getServerField() {
		if (ivjServerField == null) {
			ivjServerField = new JTextField();
		}
		return ivjServerField;
	}

	/**
	 * Return the PortLabel property value.
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getPortLabel() {
		if (ivjPortLabel == null) {
			ivjPortLabel = new JLabel(Messages.bundle.getString("Port") + ": ");//$NON-NLS-1$ //$NON-NLS-2$
		}
		return ivjPortLabel;
	}

	/**
	 * Return the PortField property value.
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getPortField() {
		if (ivjPortField == null) {
			ivjPortField = new JTextField();
		}
		return ivjPortField;
	}

	/**
	 * Return the UserLabel property value.
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getUserLabel() {
		if (ivjUserLabel == null) {
			ivjUserLabel = new JLabel(Messages.bundle.getString("UserName") + ": ");//$NON-NLS-1$ //$NON-NLS-2$
		}
		return ivjUserLabel;
	}

	/**
	 * Return the UserField property value.
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getUserField() {
		if (ivjUserField == null) {
			ivjUserField = new JTextField();
		}
		return ivjUserField;
	}

	/**
	 * Return the PasswordLabel property value.
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getPasswordLabel() {
		if (ivjPasswordLabel == null) {
			ivjPasswordLabel = new JLabel(LabelResources.getString("Password") + ": ");//$NON-NLS-1$ //$NON-NLS-2$
		}
		return ivjPasswordLabel;
	}

	/**
	 * Return the PasswordField property value.
	 *
	 * @return javax.swing.JPasswordField
	 */
	public JPasswordField getPasswordField() {
		if (ivjPasswordField == null) {
			ivjPasswordField = new JPasswordField();
		}
		return ivjPasswordField;
	}

	/**
	 * Return the RememberPasswordBox property value.
	 *
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getRememberPasswordBox() {
		if (ivjRememberPasswordBox == null) {
			ivjRememberPasswordBox = new JCheckBox(Messages.bundle.getString("RememberPassword"));//$NON-NLS-1$
		}
		return ivjRememberPasswordBox;
	}

	/**
	 * Return the PasswordWarning property value.
	 *
	 * @return com.solvalio.pdf.ui.PopupLabel
	 */
	public PopupLabel getPasswordWarning() {
		if (ivjPasswordWarning == null) {
			ivjPasswordWarning = new PopupLabel(Messages.bundle.getString("PasswordStorageWarning"));//$NON-NLS-1$
		}
		return ivjPasswordWarning;
	}

	/**
	 * Return the ButtonBar property value.
	 *
	 * @return com.solvalio.pdf.widgets.ButtonBar
	 */
	public ButtonBar getButtonBar() {
		// Built once from the same OK and Cancel instances the getters return, so the default
		// button set in initDialog is the one shown in this bar.
		if (ivjButtonBar == null) {
			ivjButtonBar = ButtonBar.create();
			ivjButtonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			ivjButtonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		}
		return ivjButtonBar;
	}

	/**
	 * Return the OKButton property value.
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		// This one instance serves as both the default button and the bar's OK button.
		if (ivjOKButton == null) {
			ivjOKButton = new JButton(LabelResources.getString("OK"));//$NON-NLS-1$
		}
		return ivjOKButton;
	}

	/**
	 * Return the CancelButton property value.
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (ivjCancelButton == null) {
			ivjCancelButton = new JButton(LabelResources.getString("Cancel"));//$NON-NLS-1$
		}
		return ivjCancelButton;
	}
}
