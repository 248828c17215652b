/*
 * Shows a form for one time stamp server entry: display name, URL, a default-server checkbox, an
 * optional user name and password, and an estimated length in bytes. Each control is created on
 * first request and exposed through a public getter. Callers read and fill the values that way and
 * attach their own actions to the Save and Cancel buttons, which this class does not wire. create
 * chooses a constructor by owner type, and each constructor calls initLayout once.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class TimestampServerDialog extends BaseDialog {
	private JButton cancelButton = null;
	private JButton saveButton = null;
	private JCheckBox tsaAuthCheckBox = null;
	private JCheckBox defaultTsaCheckBox = null;
	private JPasswordField passwordField = null;
	private JPanel serverPanel = null;
	private JPanel userPanel = null;
	private JTextField urlField = null;
	private JTextField userNameField = null;
	private JTextField displayNameField = null;

	public static TimestampServerDialog create(Window owner) {
		// Frame is tested first; any other Window, or null, gives a dialog with no owner.
		if (owner instanceof Frame)
			return new TimestampServerDialog((Frame) owner);
		else if (owner instanceof Dialog)
			return new TimestampServerDialog((Dialog) owner);
		else
			return new TimestampServerDialog();
	}

	private TimestampServerDialog(Frame parent) {
		super(parent);
		initLayout();
	}

	private TimestampServerDialog(Dialog owner) {
		super(owner);
		initLayout();
	}

	private TimestampServerDialog() {
		super();
		initLayout();
	}

	private void initLayout() {
		// Four sections stack top to bottom, and the button bar sits alone at the right of the
		// last row.
		setLayout(new MigLayout("fillx")); // $NON-NLS-1$
		setTitle(LabelBundle.lookup.getString("TimestampServers"));

		add(getServerPanel(), "growx, wrap"); //$NON-NLS-1$
		add(getUserPanel(), "growx, wrap"); //$NON-NLS-1$
		add(getLengthPanel(), "growx, wrap");//$NON-NLS-1$
		add(getButtonPanel(), "align right"); //$NON-NLS-1$
	}

	private JPanel getServerPanel() {
		if (serverPanel == null) {
			serverPanel = new JPanel(new MigLayout("fillx")); // $NON-NLS-1$		
			serverPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("ServerInformation")));

			serverPanel.add(new JLabel(LabelBundle.lookup.getString("DisplayName") + ": ")); //$NON-NLS-1$
			// grow and spanx let the field fill the rest of the row after its label.
			serverPanel.add(getDisplayNameField(), "grow, spanx, wrap");
			
			serverPanel.add(new JLabel(Messages.getString("URL") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			// The URL field takes a fixed 200-pixel width instead of spanning.
			serverPanel.add(getUrlField(), "w 200, wrap"); //$NON-NLS-1$

			// skip leaves the label column empty, so the checkbox lines up under the fields.
			serverPanel.add(getDefaultTsaCheckBox(), "skip, spanx");
		}

		return serverPanel;
	}

	private JPanel getUserPanel() {
		if (userPanel == null) {
			userPanel = new JPanel(new MigLayout("fillx, align left"));
			userPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("UserInformation")));

			// The authentication checkbox fills its own row above the user name and password.
			userPanel.add(getTsaAuthCheckBox(), "spanx, wrap"); // $NON-NLS-1$

			userPanel.add(new JLabel(LabelBundle.lookup.getString("UserName") + ": ")); //$NON-NLS-2$
			userPanel.add(getUserNameField(), "grow, spanx, wrap");

			userPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Password") + ": ")); //$NON-NLS-2$
			userPanel.add(getPasswordField(), "grow, spanx");
		}

		return userPanel;
	}

	public JTextField getUrlField() {
		if (urlField == null) {
			urlField = new JTextField();
		}
		return urlField;
	}

	public JCheckBox getTsaAuthCheckBox() {
		if (tsaAuthCheckBox == null) {
			tsaAuthCheckBox = new JCheckBox(LabelBundle.lookup.getString("TSAAuthentication"));
		}
		return tsaAuthCheckBox;
	}

	public JCheckBox getDefaultTsaCheckBox() {
		if (defaultTsaCheckBox == null) {
			defaultTsaCheckBox = new JCheckBox(LabelBundle.lookup.getString("DefaultTSA"));
		}
		return defaultTsaCheckBox;
	}

	public JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
		}
		return passwordField;
	}

	public JTextField getUserNameField() {
		if (userNameField == null) {
			userNameField = new JTextField();
		}
		return userNameField;
	}

	private ButtonBar getButtonPanel() {
		// A new bar is made on each call; initLayout calls this only once.
		ButtonBar buttonPanel = ButtonBar.create();

		// Save button
		buttonPanel.addButton(getSaveButton(), "tag ok"); // $NON-NLS-1$

		// Cancel button
		buttonPanel.addButton(getCancelButton(), "tag cancel"); // $NON-NLS-1$
		return buttonPanel;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel"));			
		}
		return cancelButton;
	}

	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(Localizer.AnnotationStrings.getString("Save"));			
		}
		return saveButton;
	}

	public JTextField getDisplayNameField() {
		if (displayNameField == null) {
			displayNameField = new JTextField();
		}
		return displayNameField;
	}
	
	private JSpinner lengthSpinner;
	private JPanel lengthPanel;
	private PopupLabel lengthHelpLabel;
	private JPanel getLengthPanel() {
		if (lengthPanel == null) {
			lengthPanel = new JPanel(new MigLayout());
			lengthPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("LengthEstimate")));
			
			// The label spans four cells, with the spinner, the Bytes unit label and the help
			// label following on the same row.
			lengthPanel.add(new JLabel(LabelBundle.lookup.getString("LengthEstimate") + ":"), "span 4");
			lengthPanel.add(getLengthSpinner());
			lengthPanel.add(new JLabel(LabelBundle.lookup.getString("Bytes")));
			lengthPanel.add(getLengthHelpLabel());
		}
		
		return lengthPanel;
	}
	
	private PopupLabel getLengthHelpLabel() {
		if (lengthHelpLabel == null) {
			// The help text is held by the PopupLabel rather than shown inline.
			lengthHelpLabel = new PopupLabel(LabelBundle.lookup.getString("LengthEstimateHelp"));
		}
		return lengthHelpLabel;
	}

	public JSpinner getLengthSpinner() {
		if (lengthSpinner == null) {
			// A no-argument JSpinner uses an unbounded number model that starts at 0.
			lengthSpinner = new JSpinner();
			((JSpinner.DefaultEditor) lengthSpinner.getEditor()).getTextField().setColumns(5);
		}
		return lengthSpinner;
	}
}
