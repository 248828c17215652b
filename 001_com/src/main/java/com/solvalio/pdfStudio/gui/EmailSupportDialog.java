/*
 * Lays out a modal support-email form: sender field, fixed recipient label, subject combo, an
 * attachments panel, a message area and an OK/Cancel bar. The constructor calls initDialog, which
 * builds the form panel; that panel pulls in every sub-panel through lazily created getters. Each
 * getter caches its component, so later callers get the same instances that sit in the layout. The
 * dialog itself adds no listeners, fills no subject list and sends nothing, so the caller must
 * attach the buttons, populate the subject box and the attachment model, and read the fields.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.StyledTextArea;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.attachments.AttachmentCellRenderer;

public class EmailSupportDialog extends BaseDialog {

	private JButton cancelButton = null;
	private JButton okButton = null;
	private JPanel formPanel = null;
	private StyledTextArea messageArea = null;
	private HintTextField fromField = null;
	private JPanel messagePanel = null;
	private JComboBox subjectBox = null;
	private JLabel recipientLabel = null;
	private ButtonBar buttonBar = null;
	private JButton addAttachmentButton = null;
	private JScrollPane attachmentsScroll = null;
	private JList attachmentList = null;
	private JCheckBox attachCurrentCheckBox = null;
	private JPanel attachmentsPanel = null;

	public EmailSupportDialog(JFrame parent) {
		super(parent);
		initDialog();
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}

		return okButton;
	}

	private JPanel getFormPanel() {
		if (formPanel == null) {
			// The column spec gives labels, a field column 10 pixels to their right, and a
			// trailing column pushed to the right edge. Fields that use "span" stretch across both
			// of the last two.
			formPanel = new JPanel(new MigLayout("fill", "[]10[]push[]")); //$NON-NLS-1$

			formPanel.add(new JLabel(LabelBundle.lookup.getString("YourEmail") + ":"), "align right"); //$NON-NLS-1$
			formPanel.add(getFromField(), "span, growx, w 50%, wrap"); //$NON-NLS-1$

			formPanel.add(new JLabel(LabelBundle.lookup.getString("RecipientEmail") + ":"), "align right"); //$NON-NLS-1$
			formPanel.add(getRecipientLabel(), "wrap"); //$NON-NLS-1$

			formPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Subject") + ":"), "align right"); //$NON-NLS-1$
			formPanel.add(getSubjectBox(), "span, growx, w 50%, wrap"); //$NON-NLS-1$

			// The attachments and message panels both take "grow", so extra height when the dialog
			// is resized is shared between them.
			formPanel.add(getAttachmentsPanel(), "grow, span, wrap"); //$NON-NLS-1$

			formPanel.add(getMessagePanel(), "grow, span, wrap"); //$NON-NLS-1$
			formPanel.add(getButtonBar(), "growx, span"); //$NON-NLS-1$

		}

		return formPanel;
	}

	public JCheckBox getAttachCurrentCheckBox() {
		if (attachCurrentCheckBox == null) {
			attachCurrentCheckBox = new JCheckBox(LabelBundle.lookup.getString("AttachCurrentDocument")); //$NON-NLS-1$
			attachCurrentCheckBox.setSelected(false);
			// Zeroes only the left inset of the current margin, so the box sits flush with the
			// panel's left edge while the other insets stay as the look and feel set them.
			Insets margin = attachCurrentCheckBox.getMargin();
			margin.left = 0;
			attachCurrentCheckBox.setMargin(margin);
		}

		return attachCurrentCheckBox;
	}

	public HintTextField getFromField() {
		if (fromField == null) {
			fromField = new HintTextField();
		}

		return fromField;
	}

	public StyledTextArea getMessageArea() {
		if (messageArea == null) {
			messageArea = new StyledTextArea();
			// Eight rows by 45 columns sets the preferred size that pack() uses to size the whole
			// dialog.
			messageArea.setRows(8);
			messageArea.setColumns(45);
		}
		return messageArea;
	}

	public JLabel getRecipientLabel() {
		if (recipientLabel == null) {
			// The recipient is fixed text in a label, not an editable field, so the user cannot
			// change where the message goes.
			recipientLabel = new JLabel("support@vendor.example"); //$NON-NLS-1$
		}

		return recipientLabel;
	}

	private JPanel getMessagePanel() {
		if (messagePanel == null) {
			messagePanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			messagePanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Message"))); //$NON-NLS-1$

			messagePanel.add(new JLabel(LabelBundle.lookup.getString("EmailSupportMessage")), "growx, wrap"); //$NON-NLS-1$
			messagePanel.add(new JScrollPane(getMessageArea()), "grow"); //$NON-NLS-1$
		}
		return messagePanel;
	}

	public JComboBox getSubjectBox() {
		if (subjectBox == null) {
			subjectBox = new JComboBox();
		}

		return subjectBox;
	}

	private void initDialog() {
		setModal(true);
		setTitle(LabelBundle.lookup.getString("SendUsAnEmail")); //$NON-NLS-1$
		// Registering the OK button as the default makes Enter trigger it from any field. The
		// button must exist before the content pane is set, and getOkButton creates it here.
		getRootPane().setDefaultButton(getOkButton());
		setContentPane(getFormPanel());
		pack();
	}

	/**
	 * Cached like the other getters, so repeated calls return the one bar that holds the shared OK
	 * and Cancel buttons.
	 */
	private ButtonBar getButtonBar() {
		if (buttonBar == null) {
			buttonBar = ButtonBar.create();
			buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		}

		return buttonBar;
	}

	public JButton getAddAttachmentButton() {
		if (addAttachmentButton == null) {
			addAttachmentButton = new JButton(Localizer.AnnotationStrings.getString("AddAttachment")); //$NON-NLS-1$
		}

		return addAttachmentButton;
	}

	private JScrollPane getAttachmentsScroll() {
		if (attachmentsScroll == null) {
			attachmentsScroll = new JScrollPane(getAttachmentList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}

		return attachmentsScroll;
	}

	public JPanel getAttachmentsPanel() {
		if (attachmentsPanel == null) {
			attachmentsPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			attachmentsPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Attachments"))); //$NON-NLS-1$
			attachmentsPanel.add(getAttachCurrentCheckBox(), "align left"); //$NON-NLS-1$
			attachmentsPanel.add(getAddAttachmentButton(), "align right, wrap"); //$NON-NLS-1$
			// The minimum height scales with the display: with a scale factor of 2.0 the row is at
			// least 120 pixels high, enough for the two visible rows.
			attachmentsPanel.add(getAttachmentsScroll(), "grow, h n:" + ((int) (60 * Platform.getScaleFactor())) + ", span, wrap"); //$NON-NLS-1$
			attachmentsPanel.add(new JLabel(LabelBundle.lookup.getString("ErrorLogIncludedNote")), "span"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return attachmentsPanel;
	}

	/**
	 * Uses a DefaultListModel so callers can add and remove attachment entries. The list starts
	 * empty, and the overridden paint shows a hint while it stays empty.
	 */
	public JList getAttachmentList() {
		if (attachmentList == null) {
			attachmentList = new JList() {

				@Override
				public void paint(Graphics g) {
					// Paint the list.
					super.paint(g);

					// If the list is empty, paint a message
					if (attachmentList.getModel().getSize() == 0) {
						// The hint is drawn after super.paint so it sits on top of the empty list
						// background. Its baseline is one font height down and 5 pixels in, which
						// keeps the text inside the viewport.
						g.setColor(ColorUtil.HINT_COLOR);
						String emptyString = Localizer.AnnotationStrings.getString("NoAttachments"); //$NON-NLS-1$
						g.drawString(emptyString, 5, g.getFontMetrics().getHeight());
					}
				}
			};
			attachmentList.setVisibleRowCount(2);
			attachmentList.setModel(new DefaultListModel());
			attachmentList.setCellRenderer(new AttachmentCellRenderer());
			attachmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		return attachmentList;
	}

}
