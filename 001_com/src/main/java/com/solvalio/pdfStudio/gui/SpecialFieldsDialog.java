/*
 * Shows a modal list of special field tokens, each with a localized description, and returns the
 * token the user picks. The static fieldMap maps each list entry's display text to the bare token,
 * for example "$page - " plus the page number description maps to "$page". Its insertion order
 * sets the list order. OK or a double-click looks the selected text up in that map and stores the
 * token, then disposes the dialog. This ends the blocking setVisible call in showDialog, which
 * returns the stored token, or null after Cancel.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;

public class SpecialFieldsDialog extends BaseDialog implements ActionListener, MouseListener {
	private JPanel contentPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JList<String> fieldList;
	private DefaultListModel<String> fieldListModel;
	private static final String OK_COMMAND = "Ok";
	private static final String CANCEL_COMMAND = "Cancel";
	private String selectedValue;
	private Dialog owner;

	public static final String VAR_NAME_TOKEN = "VAR_NAME";
	/**
	 * ENV_VAR_TOKEN is the value returned for the environment variable entry; it reads
	 * "$env(VAR_NAME)", with VAR_NAME_TOKEN as the text inside the parentheses.
	 */
	public static final String ENV_VAR_TOKEN = "$env(" + VAR_NAME_TOKEN + ")";
	/**
	 * COUNTER_TOKEN is display text, a map key, not a returned token; it maps to "$counter".
	 */
	public static final String COUNTER_TOKEN = "$counter - " + Messages.bundle.getString("CounterDescription");
	
	/**
	 * Static and filled once when the class loads, so every dialog shares it; the keys embed
	 * localized strings, so lookups only work with text taken from this same map.
	 */
	private static LinkedHashMap<String, String> fieldMap = new LinkedHashMap<String, String>();

	static {
		fieldMap.put("$author - " + Messages.bundle.getString("LoggedInUser"), "$author");
		fieldMap.put("$pagelabel - " + Messages.bundle.getString("PageLabel"), "$pagelabel");
		fieldMap.put("$bookmark - " + Messages.bundle.getString("PageBookmark"), "$bookmark");
		fieldMap.put("$page - " + Messages.bundle.getString("ThePageNumber"), "$page");
		fieldMap.put("$totalpages - " + Messages.bundle.getString("PagesInDoc"), "$totalpages");
		fieldMap.put(COUNTER_TOKEN, "$counter");
		fieldMap.put("$filename - " + Messages.bundle.getString("DocFilename"), "$filename");
		fieldMap.put("$filepath - " + Messages.bundle.getString("DocFilePath"), "$filepath");
		fieldMap.put("$date - " + Messages.bundle.getString("DateFormatComma"), "$date");
		fieldMap.put("$shortdate - " + Messages.bundle.getString("DateFormatSlash"), "$shortdate");
		fieldMap.put("$time - " + Messages.bundle.getString("CurrentTime"), "$time");
		fieldMap.put("$day - " + Messages.bundle.getString("DayOfMonth"), "$day");
		fieldMap.put("$month - " + Messages.bundle.getString("TwoDigitMonth"), "$month");
		fieldMap.put("$year - " + Messages.bundle.getString("FourDigitYear"), "$year");
		fieldMap.put("$shortyear - " + Messages.bundle.getString("TwoDigitYear"), "$shortyear");
		fieldMap.put("$second - " + Messages.bundle.getString("CurrentSecond"), "$second");
		fieldMap.put("$minute - " + Messages.bundle.getString("CurrentMinute"), "$minute");
		fieldMap.put("$hour - " + Messages.bundle.getString("CurrentHour12"), "$hour");
		fieldMap.put("$ampm - " + Messages.bundle.getString("AmPm"), "$ampm");
		fieldMap.put("$longhour - " + Messages.bundle.getString("CurrentHour23"), "$longhour");
		// The display key shows the localized variable-name label, while the value is always the
		// fixed ENV_VAR_TOKEN.
		fieldMap.put("$env(" + Messages.bundle.getString("VarName") + ") - " + Messages.bundle.getString("EnvVar"), ENV_VAR_TOKEN);		
	}
	

	/**
	 * The owner is kept so showDialog can center the dialog on it.
	 */
	public SpecialFieldsDialog(Dialog owner) {
		super(owner);
		this.owner = owner;
		initDialog();
	}

	private void initDialog() {
		setModal(true);
		setResizable(false);

		setContentPane(getContentPanel());

		setTitle(LabelBundle.lookup.getString("SpecialFields"));

		getRootPane().setDefaultButton(getOkButton());

		getOkButton().setActionCommand(OK_COMMAND);
		getOkButton().addActionListener(this);

		getCancelButton().setActionCommand(CANCEL_COMMAND);
		getCancelButton().addActionListener(this);

		getFieldList().setSelectedValue("MM/dd/yy", false);
		getFieldList().addMouseListener(this);
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());

			contentPanel.add(new JScrollPane(getFieldList()), "growx, wrap");

			contentPanel.add(getButtonPanel(), "span, growx");
		}
		return contentPanel;
	}

	/**
	 * Single selection ensures OK resolves to exactly one token or none.
	 */
	private JList<String> getFieldList() {
		if (fieldList == null) {
			fieldList = new JList<String>(getFieldListModel());
			fieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return fieldList;
	}

	private ButtonBar getButtonPanel() {
		ButtonBar buttonPanel = ButtonBar.create();

		buttonPanel.addButton(getOkButton(), "tag ok");
		buttonPanel.addButton(getCancelButton(), "tag cancel");

		return buttonPanel;

	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(AnnotationStrings.bundle.getString("OK"));
		}
		return okButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(AnnotationStrings.bundle.getString("Cancel"));
		}
		return cancelButton;
	}

	/**
	 * Because the dialog is modal, setVisible blocks until OK, Cancel or a double-click disposes
	 * it. Closing it from the title bar leaves selectedValue unchanged, which is null on the first
	 * showing.
	 */
	public String showDialog() {
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);

		return selectedValue;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The == test relies on action commands being set from the OK_COMMAND and CANCEL_COMMAND
		// constants, as the buttons and mousePressed do.
		if (e.getActionCommand() == OK_COMMAND) {
			// With nothing selected, getSelectedValue gives null and the map lookup returns null,
			// so OK then yields the same result as Cancel.
			selectedValue = (String) fieldMap.get(getFieldList()
					.getSelectedValue());
			dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			selectedValue = null;
			dispose();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The second press of a double-click reports a click count of 2 and acts as OK on whatever
		// entry is selected at that moment.
		if (e.getClickCount() == 2) {
			actionPerformed(new ActionEvent(this, 0, OK_COMMAND));
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * Built once from the map's keys, so the list shows entries in the order of the static block.
	 */
	public DefaultListModel<String> getFieldListModel() {
		if (fieldListModel == null) {
			fieldListModel = new DefaultListModel<String>();

			Iterator<String> it = fieldMap.keySet().iterator();
			while (it.hasNext()) {
				fieldListModel.addElement(it.next());
			}
		}
		return fieldListModel;
	}
}
