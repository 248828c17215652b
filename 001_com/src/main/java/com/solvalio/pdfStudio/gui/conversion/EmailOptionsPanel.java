/*
 * Builds the Swing panel for email and PDF preparation options: a PDF options box with two flatten
 * check boxes above an Email box whose contents depend on the Platform checks. Each child
 * component is created lazily by its getter and cached in a field, so repeated calls return the
 * same instance, and the constructor's layout calls are what first build most of the tree. The
 * mail-client radio buttons all join one shared ButtonGroup, and a CardLayout panel holds the two
 * detail views, keyed by each view's component name. The panel only builds widgets; callers use
 * the public getters to read values, fill the value labels and attach listeners.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class EmailOptionsPanel extends JPanel  {
	private JPanel userInfoPanel;
	private JPanel serverInfoPanel;
	private JPanel customMailPanel;
	private JPanel studioMailPanel;
	private JPanel cardPanel;
	private JPanel pdfOptionsPanel;
	private JButton editButton, clearButton, addAttachmentVariableButton, addCommandVariableButton;
	private JCheckBox rememberPasswordBox, flattenCommentsBox, flattenFieldsBox;
	private JLabel nameValueLabel, emailValueLabel, bccValueLabel, serverValueLabel, portValueLabel, startTlsValueLabel,
	userNameValueLabel, passwordValueLabel;
	private JTextField commandLineField, attachmentCommandField;
	private JRadioButton pdfStudioMailRadio, macOutlookRadio, customMailRadio, osMailRadio;

	private PopupLabel passwordWarning;

	private ButtonGroup mailGroup;

	private ButtonBar buttonPanel;
	

	public EmailOptionsPanel() {
		// The insets string sets only the top inset to 10 and leaves the other three at their
		// defaults; fillx lets the two stacked boxes stretch across the full width.
		setLayout(new MigLayout("fillx, ins 10 n n n, hidemode 2"));

		JPanel emailPanel = new JPanel(new MigLayout("fillx, hidemode 0")); //$NON-NLS-1$
		emailPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Email"))); //$NON-NLS-1$

		// When the client choice is hidden, only the card panel is added and there are no radio
		// buttons; this class never switches cards itself, so the visible card is left to callers.
		if (Platform.isMailClientChoiceHidden()){
			emailPanel.add(getCardPanel());
		} else{
			// The OS mail option is added on every platform when the choice is shown. The three
			// checks below are separate if statements, not an else chain, so any combination of
			// the extra options can appear on a given platform.
			emailPanel.add(getOsMailRadio(), "growx, span, wrap"); //$NON-NLS-1$
			
			if (Platform.isMac()) {
				emailPanel.add(getMacOutlookRadio(), "growx, span, wrap"); //$NON-NLS-1$
			} if (!Platform.isStudioMailDisabled()){
				emailPanel.add(getPdfStudioMailRadio(), "growx, span, wrap"); //$NON-NLS-1$
			} if (Platform.isUnix()){
				emailPanel.add(getCustomMailRadio(), "growx, span, wrap"); //$NON-NLS-1$
			}
			// The card panel goes last, below whichever radio buttons were added.
			emailPanel.add(getCardPanel());
		}

		// PDF options come first and wrap, so the Email box sits on its own row underneath.
		add(getPdfOptionsPanel(), "growx, wrap");//$NON-NLS-1$
		add(emailPanel, "growx"); //$NON-NLS-1$
		
	}

	/**
	 * The "Keywords" client property holds a localized keyword string for any code that reads that
	 * property; it does not affect the layout.
	 */
	public JPanel getPdfOptionsPanel() {
		if (pdfOptionsPanel == null) {
			pdfOptionsPanel = new JPanel(new MigLayout());
			pdfOptionsPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("PDFOptionsPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			pdfOptionsPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("PDFOptions"))); //$NON-NLS-1$
			pdfOptionsPanel.add(getFlattenCommentsBox(), "gapright 30"); //$NON-NLS-1$
			pdfOptionsPanel.add(getFlattenFieldsBox());
		}

		return pdfOptionsPanel;
	}

	public JCheckBox getFlattenCommentsBox() {
		if (flattenCommentsBox == null) {
			flattenCommentsBox = new JCheckBox(LabelBundle.lookup.getString("FlattenAllComments")); //$NON-NLS-1$
		} 

		return flattenCommentsBox;
	}

	public JCheckBox getFlattenFieldsBox() {
		if (flattenFieldsBox == null) {
			flattenFieldsBox = new JCheckBox(LabelBundle.lookup.getString("FlattenAllFields")); //$NON-NLS-1$
		} 

		return flattenFieldsBox;
	}

	/**
	 * Lays out three caption/value rows. Each value label takes growx and wrap so that it fills
	 * the rest of its row and the next caption starts a new line; the last row needs no wrap.
	 */
	private JPanel getUserInfoPanel() {
		if (userInfoPanel == null) {
			userInfoPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			userInfoPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("UserInformation"))); //$NON-NLS-1$

			userInfoPanel.add(new JLabel(LabelBundle.lookup.getString("YourName") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			userInfoPanel.add(getNameValueLabel(), "growx, wrap"); //$NON-NLS-1$

			userInfoPanel.add(new JLabel(LabelBundle.lookup.getString("YourEmail") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			userInfoPanel.add(getEmailValueLabel(), "growx, wrap"); //$NON-NLS-1$

			userInfoPanel.add(new JLabel(LabelBundle.lookup.getString("Bcc") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			userInfoPanel.add(getBccValueLabel());
		}

		return userInfoPanel;
	}

	/**
	 * The value labels start empty and nothing in this class sets their text, so the code that
	 * owns this panel fills them through these getters.
	 */
	public JLabel getServerValueLabel() {
		if (serverValueLabel == null) {
			serverValueLabel = new JLabel();
		}
		return serverValueLabel;
	}

	public JLabel getPortValueLabel() {
		if (portValueLabel == null) {
			portValueLabel = new JLabel();
		}
		return portValueLabel;
	}

	public JLabel getStartTlsValueLabel() {
		if (startTlsValueLabel == null) {
			startTlsValueLabel = new JLabel();
		}
		return startTlsValueLabel;
	}

	public JLabel getNameValueLabel() {
		if (nameValueLabel == null) {
			nameValueLabel = new JLabel();
		}
		return nameValueLabel;
	}

	public JLabel getEmailValueLabel() {
		if (emailValueLabel == null) {
			emailValueLabel = new JLabel();
		}
		return emailValueLabel;
	}

	public JLabel getBccValueLabel() {
		if (bccValueLabel == null) {
			bccValueLabel = new JLabel();
		}
		return bccValueLabel;
	}

	/**
	 * The fill constraint with grow and spanx lets each value label take all remaining columns of
	 * its row. The Password caption comes from Localizer.AnnotationStrings, while the other
	 * captions come from LabelBundle.
	 */
	private JPanel getServerInfoPanel() {
		if (serverInfoPanel == null) {
			serverInfoPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			serverInfoPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("ServerInformation"))); //$NON-NLS-1$

			serverInfoPanel.add(new JLabel(LabelBundle.lookup.getString("OutgoingServer") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			serverInfoPanel.add(getServerValueLabel(), "grow, spanx, wrap"); //$NON-NLS-1$

			serverInfoPanel.add(new JLabel(LabelBundle.lookup.getString("UserName") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			serverInfoPanel.add(getUserNameValueLabel(), "grow, spanx, wrap"); //$NON-NLS-1$

			serverInfoPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Password") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			serverInfoPanel.add(getPasswordValueLabel(), "grow, spanx, wrap"); 			 //$NON-NLS-1$

			serverInfoPanel.add(new JLabel(LabelBundle.lookup.getString("Port") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			serverInfoPanel.add(getPortValueLabel(), "grow, spanx, wrap"); //$NON-NLS-1$

			serverInfoPanel.add(new JLabel(LabelBundle.lookup.getString("StartTLS") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			serverInfoPanel.add(getStartTlsValueLabel(), "grow, spanx, wrap"); //$NON-NLS-1$

		}

		return serverInfoPanel;
	}

	public JLabel getUserNameValueLabel() {
		if (userNameValueLabel == null) {
			userNameValueLabel = new JLabel();
		}
		return userNameValueLabel;
	}

	public JLabel getPasswordValueLabel() {
		if (passwordValueLabel == null) {
			passwordValueLabel = new JLabel();
		}
		return passwordValueLabel;
	}

	public JCheckBox getRememberPasswordBox() {
		if (rememberPasswordBox == null) {
			rememberPasswordBox = new JCheckBox(LabelBundle.lookup.getString("RememberPassword")); //$NON-NLS-1$
		}

		return rememberPasswordBox;
	}

	protected PopupLabel getPasswordWarning() {
		if (passwordWarning == null) {
			passwordWarning = new PopupLabel(LabelBundle.lookup.getString("PasswordStorageWarning")); //$NON-NLS-1$
		}
		return passwordWarning;
	}

	/**
	 * Built once, with Clear added before Edit and each tagged "right". It is placed only inside
	 * the studio mail panel.
	 */
	private ButtonBar getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = ButtonBar.create();
			buttonPanel.addButton(getClearButton(), "tag right"); //$NON-NLS-1$
			buttonPanel.addButton(getEditButton(), "tag right"); //$NON-NLS-1$
		}

		return buttonPanel;
	}

	public JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton(Messages.getString("Edit")); //$NON-NLS-1$
		} 

		return editButton;
	}

	public JButton getClearButton() {
		if (clearButton == null) {
			clearButton = new JButton(LabelBundle.lookup.getString("Clear")); //$NON-NLS-1$
		} 

		return clearButton;
	}


	/**
	 * The name "OSMail" gives a fixed identifier that does not depend on the localized caption.
	 * The caption follows the first matching platform check, in the order Windows, Mac, Unix; if
	 * none matches, the button has no text. Like the other mail radios, it joins the shared group
	 * when created, which keeps the choices mutually exclusive.
	 */
	public JRadioButton getOsMailRadio() {
		if (osMailRadio == null) {
			osMailRadio = new JRadioButton();
			osMailRadio.setName("OSMail"); //$NON-NLS-1$

			if (Platform.isWindows()) {
				osMailRadio.setText(LabelBundle.lookup.getString("UseOutlook")); //$NON-NLS-1$
			} else if (Platform.isMac()) {
				osMailRadio.setText(LabelBundle.lookup.getString("UseMacOSXMail")); //$NON-NLS-1$
			} else if (Platform.isUnix()) {
				osMailRadio.setText(LabelBundle.lookup.getString("UseThunderbird")); //$NON-NLS-1$
			}

			getMailGroup().add(osMailRadio);
		}

		return osMailRadio;
	}

	public JRadioButton getPdfStudioMailRadio() {
		if (pdfStudioMailRadio == null) {
			pdfStudioMailRadio = new JRadioButton(LabelBundle.lookup.getString("UsePDFStudio")); //$NON-NLS-1$
			pdfStudioMailRadio.setName("PDFStudioMail"); //$NON-NLS-1$
			getMailGroup().add(pdfStudioMailRadio);
		}

		return pdfStudioMailRadio;
	}

	public JRadioButton getMacOutlookRadio() {
		if (macOutlookRadio == null) {
			macOutlookRadio = new JRadioButton(LabelBundle.lookup.getString("UseOutlook")); //$NON-NLS-1$
			macOutlookRadio.setName("MacOutlook"); //$NON-NLS-1$
			getMailGroup().add(macOutlookRadio);
		}

		return macOutlookRadio;
	}

	/**
	 * Shared by all four radio getters. Lazy creation lets any of those getters run first without
	 * regard to call order.
	 */
	public ButtonGroup getMailGroup() {
		if (mailGroup == null) {
			mailGroup = new ButtonGroup();
		}

		return mailGroup;
	}

	/**
	 * The name "StudioMail" doubles as this panel's CardLayout key in getCardPanel, so renaming it
	 * changes the key that callers must pass to show this card.
	 */
	public JPanel getStudioMailPanel() {
		if (studioMailPanel == null) {
			studioMailPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			studioMailPanel.add(getUserInfoPanel(), "growx, span, wrap"); //$NON-NLS-1$
			studioMailPanel.add(getServerInfoPanel(), "growx, span, wrap"); //$NON-NLS-1$
			studioMailPanel.add(getButtonPanel());
			studioMailPanel.setName("StudioMail"); //$NON-NLS-1$
		}

		return studioMailPanel;
	}

	/**
	 * Its component name matches the custom mail card's name "CustomMail". The studio radio,
	 * however, is named "PDFStudioMail" while its card is "StudioMail", so radio names cannot be
	 * used as card keys in every case.
	 */
	public JRadioButton getCustomMailRadio() {
		if (customMailRadio == null) {
			customMailRadio = new JRadioButton(LabelBundle.lookup.getString("UseOther")); //$NON-NLS-1$
			customMailRadio.setName("CustomMail"); //$NON-NLS-1$
			getMailGroup().add(customMailRadio);
		}

		return customMailRadio;
	}

	/**
	 * Two rows, each holding a caption, a field 300 pixels wide and a help popup, with each row
	 * followed by an Add Variable button. "skip 1" moves the button past the caption column, so it
	 * sits right-aligned under its field.
	 */
	public JPanel getCustomMailPanel() {
		if (customMailPanel == null) {
			customMailPanel = new JPanel(new MigLayout());
			customMailPanel.setName("CustomMail"); //$NON-NLS-1$

			customMailPanel.add(new JLabel(LabelBundle.lookup.getString("CommandLine") + ":"), "align right"); //$NON-NLS-1$ //$NON-NLS-2$
			customMailPanel.add(getCommandLineField(), "w 300"); //$NON-NLS-1$
			// On Mac, the help text gains an example command line that uses the $filepath
			// variable.
			customMailPanel.add(new PopupLabel(LabelBundle.lookup.getString("CustomEmailHelp") + //$NON-NLS-1$
					(Platform.isMac() ? "\ni.e. open -a \"Spark.app\" \"$filepath\"" : "")), "wrap");  //$NON-NLS-1$ //$NON-NLS-2$

			customMailPanel.add(getAddCommandVariableButton(), "skip 1, align right, gap right 10, wrap"); //$NON-NLS-1$

			customMailPanel.add(new JLabel(LabelBundle.lookup.getString("CommandLineWithAttachment") + ":"), "align right"); //$NON-NLS-1$ //$NON-NLS-2$
			customMailPanel.add(getAttachmentCommandField(), "w 300"); //$NON-NLS-1$
			customMailPanel.add(new PopupLabel(LabelBundle.lookup.getString("CustomEmailHelp") + //$NON-NLS-1$
					(Platform.isMac() ? "\ni.e. open -a \"Spark.app\" \"$filepath\"" : "")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			customMailPanel.add(getAddAttachmentVariableButton(), "skip 1, align right, gap right 10"); //$NON-NLS-1$

		}

		return customMailPanel;
	}

	public JTextField getCommandLineField() {
		if (commandLineField == null) {
			commandLineField = new JTextField();
		}

		return commandLineField;
	}

	/**
	 * Each command field has its own Add Variable button with the same caption, so a listener can
	 * tell which field the chosen variable is meant for.
	 */
	public JButton getAddCommandVariableButton() {
		if (addCommandVariableButton == null) {
			addCommandVariableButton = new JButton(LabelBundle.lookup.getString("AddVariable")); //$NON-NLS-1$
		} 

		return addCommandVariableButton;
	}

	public JTextField getAttachmentCommandField() {
		if (attachmentCommandField == null) {
			attachmentCommandField = new JTextField();
		}

		return attachmentCommandField;
	}

	public JButton getAddAttachmentVariableButton() {
		if (addAttachmentVariableButton == null) {
			addAttachmentVariableButton = new JButton(LabelBundle.lookup.getString("AddVariable")); //$NON-NLS-1$
		}

		return addAttachmentVariableButton;
	}

	/**
	 * Cards are keyed by the panels' component names, "StudioMail" and "CustomMail". CardLayout
	 * shows the first card added, the studio mail panel, until a caller shows the other key.
	 * Calling each panel getter twice is harmless because it returns the cached instance.
	 */
	public JPanel getCardPanel() {
		if (cardPanel == null) {
			cardPanel = new JPanel(new CardLayout());
			cardPanel.add(getStudioMailPanel(), getStudioMailPanel().getName());
			cardPanel.add(getCustomMailPanel(), getCustomMailPanel().getName());
		}

		return cardPanel;
	}
}
