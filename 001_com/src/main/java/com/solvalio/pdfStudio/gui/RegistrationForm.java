package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.ui2.HoverButton;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The form of the registration dialog: a page to register a key (key, computer nickname, name and
 * e-mail), a page to import a licence file or make a licence request file for an offline
 * computer, the user and machine information sent with them, and a pane for the answer.
 */
public class RegistrationForm extends BaseDialog {

	private JTextField keyField, nickNameField, nameField, emailField;
	private JTextField orderField, notesField, companyField, reqEmailField;
	private JTextArea userInfoField, machineInfoField;
	private JButton registerButton, importButton, generateButton, closeButton;
	private LinkButton emailButton;
	private JLabel reregLabel;
	private JTextArea reregMessage;
	private JEditorPane infoPane;
	private JScrollPane messagePanel;

	public RegistrationForm(JFrame owner) {
		super(owner);
		setTitle(LabelBundle.lookup.getString("Register")); //$NON-NLS-1$
		setModal(true);

		JPanel registerPage = new JPanel(new MigLayout("fillx, wrap 2", "[][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		registerPage.add(getReregLabel(), "span, hidemode 3"); //$NON-NLS-1$
		registerPage.add(getReregMessage(), "span, growx, hidemode 3"); //$NON-NLS-1$
		registerPage.add(new JLabel(LabelBundle.lookup.getString("RegistrationKey") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		registerPage.add(getKeyField());
		registerPage.add(new JLabel(LabelBundle.lookup.getString("UserName") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		registerPage.add(getNickNameField());
		registerPage.add(new JLabel(LabelBundle.lookup.getString("YourName") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		registerPage.add(getNameField());
		registerPage.add(new JLabel(LabelBundle.lookup.getString("Email") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		registerPage.add(getEmailField());
		registerPage.add(new JScrollPane(getUserInfoField()), "span, growx, h 60!"); //$NON-NLS-1$
		registerPage.add(getRegisterButton(), "span, right"); //$NON-NLS-1$

		JPanel offlinePage = new JPanel(new MigLayout("fillx, wrap 2", "[][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		offlinePage.add(new JLabel("Order:")); //$NON-NLS-1$
		offlinePage.add(getOrderField());
		offlinePage.add(new JLabel("Notes:")); //$NON-NLS-1$
		offlinePage.add(getNotesField());
		offlinePage.add(new JLabel("Company:")); //$NON-NLS-1$
		offlinePage.add(getCompanyField());
		offlinePage.add(new JLabel(LabelBundle.lookup.getString("Email") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		offlinePage.add(getReqEmailField());
		offlinePage.add(new JScrollPane(getMachineInfoField()), "span, growx, h 60!"); //$NON-NLS-1$
		offlinePage.add(getImportButton(), "span, split 2, right"); //$NON-NLS-1$
		offlinePage.add(getGenerateButton());

		JTabbedPane pages = new JTabbedPane();
		pages.addTab(LabelBundle.lookup.getString("Register"), registerPage); //$NON-NLS-1$
		pages.addTab(LabelBundle.lookup.getString("CreateRequest"), offlinePage); //$NON-NLS-1$

		JPanel content = new JPanel(new MigLayout("fill, wrap 1", "[grow, fill]", "[grow, fill][][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		content.add(pages);
		content.add(getMessagePanel(), "h 100!, hidemode 3"); //$NON-NLS-1$
		content.add(getEmailButton(), "split 2"); //$NON-NLS-1$
		content.add(getCloseButton(), "right"); //$NON-NLS-1$
		setContentPane(content);
	}

	public JTextField getKeyField() {
		if (keyField == null) {
			keyField = new JTextField(30);
		}
		return keyField;
	}

	public JTextField getNickNameField() {
		if (nickNameField == null) {
			nickNameField = new JTextField();
		}
		return nickNameField;
	}

	public JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField();
		}
		return nameField;
	}

	public JTextField getEmailField() {
		if (emailField == null) {
			emailField = new JTextField();
		}
		return emailField;
	}

	public JTextField getOrderField() {
		if (orderField == null) {
			orderField = new JTextField();
		}
		return orderField;
	}

	public JTextField getNotesField() {
		if (notesField == null) {
			notesField = new JTextField();
		}
		return notesField;
	}

	public JTextField getCompanyField() {
		if (companyField == null) {
			companyField = new JTextField();
		}
		return companyField;
	}

	public JTextField getReqEmailField() {
		if (reqEmailField == null) {
			reqEmailField = new JTextField();
		}
		return reqEmailField;
	}

	/**
	 * The user and computer the key is registered for, sent with the registration.
	 */
	public JTextArea getUserInfoField() {
		if (userInfoField == null) {
			userInfoField = new JTextArea();
			userInfoField.setEditable(false);
			userInfoField.setLineWrap(true);
		}
		return userInfoField;
	}

	/**
	 * The same information, written into a licence request file.
	 */
	public JTextArea getMachineInfoField() {
		if (machineInfoField == null) {
			machineInfoField = new JTextArea();
			machineInfoField.setEditable(false);
			machineInfoField.setLineWrap(true);
		}
		return machineInfoField;
	}

	public JButton getRegisterButton() {
		if (registerButton == null) {
			registerButton = new JButton(LabelBundle.lookup.getString("Register")); //$NON-NLS-1$
		}
		return registerButton;
	}

	public JButton getImportButton() {
		if (importButton == null) {
			importButton = new JButton(LabelBundle.lookup.getString("Import")); //$NON-NLS-1$
		}
		return importButton;
	}

	public JButton getGenerateButton() {
		if (generateButton == null) {
			generateButton = new JButton(LabelBundle.lookup.getString("CreateRequest")); //$NON-NLS-1$
		}
		return generateButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	/**
	 * The link that writes to support about a registration problem.
	 */
	public LinkButton getEmailButton() {
		if (emailButton == null) {
			emailButton = new LinkButton(Localizer.bundle.getString("EmailSupport")); //$NON-NLS-1$
		}
		return emailButton;
	}

	/**
	 * Shown, with getReregMessage, when the copy must be registered again.
	 */
	public JLabel getReregLabel() {
		if (reregLabel == null) {
			reregLabel = new JLabel(LabelBundle.lookup.getString("Reactivation")); //$NON-NLS-1$
			reregLabel.setVisible(false);
		}
		return reregLabel;
	}

	public JTextArea getReregMessage() {
		if (reregMessage == null) {
			reregMessage = new JTextArea(LabelBundle.lookup.getString("RegistrationNoLongerActive")); //$NON-NLS-1$
			reregMessage.setEditable(false);
			reregMessage.setOpaque(false);
			reregMessage.setLineWrap(true);
			reregMessage.setWrapStyleWord(true);
			reregMessage.setVisible(false);
		}
		return reregMessage;
	}

	/**
	 * The answer of the registration (text or a page), with its links.
	 */
	public JEditorPane getInfoPane() {
		if (infoPane == null) {
			infoPane = new JEditorPane("text/html", ""); //$NON-NLS-1$ //$NON-NLS-2$
			infoPane.setEditable(false);
		}
		return infoPane;
	}

	/**
	 * The panel of the info pane, hidden until there is an answer to show.
	 */
	public JScrollPane getMessagePanel() {
		if (messagePanel == null) {
			messagePanel = new JScrollPane(getInfoPane());
			messagePanel.setVisible(false);
			// the form grows to show the message once it is shown
			messagePanel.addComponentListener(new java.awt.event.ComponentAdapter() {
				@Override
				public void componentShown(java.awt.event.ComponentEvent e) {
					pack();
				}
			});
		}
		return messagePanel;
	}

	/**
	 * A link whose clicks are sent as action events with its command.
	 */
	public static class LinkButton extends HoverButton {

		public LinkButton(String text) {
			super(text);
		}

		public void addListener(ActionListener listener) {
			addClickListener(listener);
		}

		public void setCommand(String command) {
			setClickCommand(command);
		}
	}
}
