package com.solvalio.pdfStudio.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Modal picker for a date pattern. The dialog handles its own button, list-selection and mouse
 * events.
 */
public class DateFormatDialog extends BaseDialog implements ActionListener, ListSelectionListener, MouseListener {
	private JPanel contentPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JLabel previewLabel;
	private JList formatList;
	private Date sampleDate;

	private final static String OK_COMMAND = "Ok"; //$NON-NLS-1$
	private final static String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	/**
	 * Each entry is a SimpleDateFormat pattern. "M/d" prints month and day unpadded, "MM/dd" pads
	 * each to two digits, "h:mm aa" is 12-hour time with an AM/PM marker, and "HH:mm" is 24-hour
	 * time.
	 */
	private static String[] dateFormats = { "M/d", "M/d/yy", "M/d/yyyy", "MM/dd/yy", "MM/dd/yyyy", "d/M/yy", "d/M/yyyy", //$NON-NLS-7$ //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
			"dd/MM/yy", "dd/MM/yyyy", "MM/yy", "MM/yyyy", "EEE MMM d, yyyy", "EEEE MMMM d, yyyy", //$NON-NLS-7$ //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
			"MM/dd/yyyy h:mm aa", "dd/MM/yyyy HH:mm" }; //$NON-NLS-2$ //$NON-NLS-1$
	private String selectedFormat;
	private Component owner;

	public DateFormatDialog(Dialog p) {
		super(p);

		// Cache who the parent.
		owner = p;

		// Determine a sample date.
		sampleDate = new Date();

		// sampleDate must be set before this call, because initialize ends by formatting it in
		// updatePreview. It is taken once, so every pattern previews the same instant.
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setModal(true);
		setSize(new Dimension(346, 139));
		setResizable(false);
		setContentPane(getContentPanel());
		setTitle(LabelBundle.lookup.getString("DateFormat")); //$NON-NLS-1$
		getRootPane().setDefaultButton(getOkButton());

		// Add handlers to the OK and Cancel buttons so we can do something when pressed.
		getOkButton().setActionCommand(OK_COMMAND);
		getOkButton().addActionListener(this);
		getCancelButton().setActionCommand(CANCEL_COMMAND);
		getCancelButton().addActionListener(this);

		// Update the preview when the format selection changes.
		getFormatList().addListSelectionListener(this);
		// The selection listener is already attached, so this also refreshes the preview. The
		// value must match an entry of dateFormats exactly. Otherwise nothing is selected and
		// updatePreview gets null as its pattern.
		getFormatList().setSelectedValue("MM/dd/yy", false); //$NON-NLS-1$
		getFormatList().addMouseListener(this);
		updatePreview();

		pack();
	}

	/**
	 * This method initializes contentPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());
			// "w pref+100" widens the list 100 pixels past its preferred width.
			contentPanel.add(new JScrollPane(getFormatList()), "w pref+100, growx, wrap"); //$NON-NLS-1$
			contentPanel.add(getPreviewLabel(), "wrap, alignx center"); //$NON-NLS-1$
			contentPanel.add(getButtonPanel(), "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	private JList getFormatList() {
		if (formatList == null) {
			formatList = new JList<>(new Vector<Object>(Arrays.asList((Object[]) dateFormats)));
			formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		return formatList;
	}

	private JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel(Localizer.bundle.getString("Preview")); //$NON-NLS-1$
		}
		return previewLabel;
	}

	private ButtonBar getButtonPanel() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonBar;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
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
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * Blocks until OK, Cancel or a double-click disposes the modal dialog. Returns the chosen
	 * pattern, or null after Cancel, after closing the window, or after OK with nothing selected.
	 */
	public String showDialog() {
		setLocationRelativeTo(owner);
		pack();
		setVisible(true);

		return selectedFormat;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference. This works only while the buttons and mousePressed
		// all pass these same constants.
		if (e.getActionCommand() == OK_COMMAND) {
			selectedFormat = (String) getFormatList().getSelectedValue();

			dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			selectedFormat = null;
			dispose();
		}
	}

	public void updatePreview() {
		// The pattern is one of the dateFormats entries, or null when nothing is selected.
		String pattern = (String) getFormatList().getSelectedValue();
		if (pattern == null) {
			getPreviewLabel().setText(Localizer.bundle.getString("Preview")); //$NON-NLS-1$
			return;
		}
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		getPreviewLabel().setText(Localizer.bundle.getString("Preview") + ": " + df.format(sampleDate)); //$NON-NLS-2$ //$NON-NLS-1$
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		updatePreview();
	}

	/** Treat a double-click on the date format the same as clicking the OK button. */
	@Override
	public void mousePressed(MouseEvent e) {
		// A double press anywhere in the list accepts the item that the first press selected.
		if (e.getClickCount() == 2) // double click
		{
			actionPerformed(new ActionEvent(this, 0, OK_COMMAND));
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
