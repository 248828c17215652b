/*
 * Shows a small modal dialog that lists placeholder variables such as $filepath and $subject, and
 * returns the one the user picks. The constructor fills three vectors that run in parallel: the
 * list displays the descriptions, hover tooltips come from the tooltip vector, and the chosen
 * index maps back to the bare variable token. showAndGetVariable builds the window, blocks while
 * it is shown, and then returns the field that actionPerformed set; actionPerformed is reached by
 * OK, by a double-click or by Cancel, and it disposes the dialog.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class EmailVariablesDialog extends BaseDialog implements ActionListener {
	private Dialog parentDialog;
	private JPanel contentPanel; 
	private JButton okButton, cancelButton;
	private JList variableList;
	private static final String OK_COMMAND = "Ok"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	private String selectedVariable;
	/**
	 * Each constant is the literal token that showAndGetVariable returns to callers.
	 */
	public static final String FILEPATH_VARIABLE = "$filepath", FILENAME_VARIABLE = "$filename",  //$NON-NLS-1$ //$NON-NLS-2$
			SUBJECT_VARIABLE = "$subject", DATE_VARIABLE = "$date", AUTHOR_VARIABLE = "$author", TO_VARIABLE = "$to", //$NON-NLS-1$ //$NON-NLS-2$
			CC_VARIABLE = "$cc", BCC_VARIABLE = "$bcc", MESSAGE_VARIABLE = "$message"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Index i in variableNames, variableDescriptions and variableTooltips must describe the same
	 * variable. A new variable has to be appended to all three at the same position, or the hover
	 * text and the returned token will point at a neighbouring entry.
	 */
	private Vector<String> variableNames = new Vector<String>();
	private Vector<String> variableDescriptions;
	private Vector<String> variableTooltips;

	public EmailVariablesDialog(Dialog owner) {
		super(owner);
		
		variableNames.add(FILEPATH_VARIABLE);
		variableNames.add(FILENAME_VARIABLE);
		variableNames.add(SUBJECT_VARIABLE);
		variableNames.add(DATE_VARIABLE);
		variableNames.add(AUTHOR_VARIABLE);
		variableNames.add(TO_VARIABLE);
		variableNames.add(CC_VARIABLE);
		variableNames.add(BCC_VARIABLE);
		variableNames.add(MESSAGE_VARIABLE);
		

		variableDescriptions = new Vector<String>();
		// Each description has the form "<token> - <localized text>", for example "$filepath - "
		// followed by the DocFilePath message, so the token stays visible in the list.
		variableDescriptions.add(new StringBuilder(FILEPATH_VARIABLE).append(" - ").append(Messages.getString("DocFilePath")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(FILENAME_VARIABLE).append(" - ").append(Messages.getString("DocFilename")).toString());  //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(SUBJECT_VARIABLE).append(" - ").append(LabelBundle.lookup.getString("EmailSubject")).toString());  //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(DATE_VARIABLE).append(" - ").append(LabelBundle.lookup.getString("CurrentDate")).toString());  //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(AUTHOR_VARIABLE).append(" - ").append(Messages.getString("LoggedInUser")).toString());  //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(TO_VARIABLE).append(" - ").append(LabelBundle.lookup.getString("RecipientEmailPref")).toString());  //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(CC_VARIABLE).append(" - ").append(LabelBundle.lookup.getString("CCRecipient")).toString());  //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(BCC_VARIABLE).append(" - ").append(LabelBundle.lookup.getString("BCCRecipient")).toString());  //$NON-NLS-1$ //$NON-NLS-2$
		variableDescriptions.add(new StringBuilder(MESSAGE_VARIABLE).append(" - ").append(LabelBundle.lookup.getString("MessageBody")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		
		variableTooltips = new Vector<String>();
		variableTooltips.add(LabelBundle.lookup.getString("EmailAttachmentTT"));  //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailFilenameTT")); //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailSubjectTT")); //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailDateTT"));  //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailAuthorTT"));  //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailRecipientTT"));  //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailCCTT"));  //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailBCCTT"));  //$NON-NLS-1$
		variableTooltips.add(LabelBundle.lookup.getString("EmailMessageTT"));  //$NON-NLS-1$

		parentDialog = owner;
	}

	/**
	 * Returns null when the user cancels, closes the window, or presses OK with no row selected,
	 * because selectedVariable is assigned only for a valid index. The setVisible call blocks
	 * because initDialog has already made the dialog modal.
	 */
	public String showAndGetVariable() {
		initDialog();

		setVisible(true);

		return selectedVariable;
	}

	/**
	 * Must run before setVisible. It installs the content, wires the buttons, sizes the window and
	 * marks it modal; pack runs before setLocationRelativeTo so that centring uses the final size.
	 */
	private void initDialog() {
		setContentPane(getContentPanel());

		getOkButton().setActionCommand(OK_COMMAND);
		getOkButton().addActionListener(this);

		getCancelButton().setActionCommand(CANCEL_COMMAND);
		getCancelButton().addActionListener(this);

		getVariableList().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The first click of a double-click has already selected the row, so routing the
				// event through the OK branch returns that row. The event's source is the adapter,
				// which actionPerformed does not look at.
				if (e.getClickCount() == 2){
					actionPerformed(new ActionEvent(this, 0, OK_COMMAND));
				}
			}
		});

		setTitle(LabelBundle.lookup.getString("AddVariable")); //$NON-NLS-1$

		pack();
		setLocationRelativeTo(parentDialog);
		setModal(true);
		setResizable(false);
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());
			contentPanel.add(new JScrollPane(getVariableList()), "wrap"); //$NON-NLS-1$
			contentPanel.add(createButtonPanel(), "span, growx"); //$NON-NLS-1$
		}

		return contentPanel;
	}

	private JList getVariableList() {
		if (variableList == null) {
			variableList = new JList();
			// locationToIndex returns the nearest row, so pointing below the last entry still
			// shows the last tooltip. It returns -1 only for an empty list.
			variableList.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					JList list = (JList) e.getSource();
					int hoverIndex = list.locationToIndex(e.getPoint());

					if (hoverIndex > -1) {
						list.setToolTipText((String) variableTooltips.get(hoverIndex));
					}
				}
			});

			variableList.setListData(variableDescriptions);
			variableList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		}

		return variableList;
	}

	private ButtonBar createButtonPanel() {
		ButtonBar buttonPanel = ButtonBar.create();

		buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttonPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference with the constants. This matches because the buttons
		// and the double-click handler pass these very string objects.
		if (e.getActionCommand() == OK_COMMAND) {
			int selectedIndex = getVariableList().getSelectedIndex();
			// getSelectedIndex is -1 when nothing is selected. In that case the bounds check
			// leaves selectedVariable unchanged, and the dialog still closes.
			if (selectedIndex >= 0 && selectedIndex < variableNames.size()){
				selectedVariable = (String) variableNames.get(selectedIndex);
			}
			dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			dispose();
		}
	}
}
