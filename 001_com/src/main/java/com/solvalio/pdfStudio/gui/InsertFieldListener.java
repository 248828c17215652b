package com.solvalio.pdfStudio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Wires the insert-field toolbar buttons to the editor's text area, which receives placeholder
 * tokens such as $author or $date<<format>>.
 */
public class InsertFieldListener implements ActionListener {
	private TextAreaDialog editor;
	private InsertFieldsPanel insertToolbar;
	private SpecialFieldsDialog otherPicker;
	
	private static final String DATE_COMMAND = "InsertDate"; //$NON-NLS-1$
	private static final String BATES_COMMAND = "InsertBates"; //$NON-NLS-1$
	private static final String OTHER_COMMAND = "InsertOther"; //$NON-NLS-1$
	private static final String PAGE_COMMAND = "InsertPage"; //$NON-NLS-1$
	private static final String AUTHOR_COMMAND = "InsertAuthor"; //$NON-NLS-1$
	private static final String TIME_COMMAND = "InsertTime"; //$NON-NLS-1$
	private static final String COUNTER_COMMAND = "InsertCounter"; //$NON-NLS-1$
	
	/**
	 * Create a listener for the appropriate controls.
	 */
	public InsertFieldListener(InsertFieldsPanel insertToolbar, TextAreaDialog editor) {
		this.editor = editor;
		this.insertToolbar = insertToolbar;
		
		this.insertToolbar.getDateButton().setActionCommand(DATE_COMMAND);
		this.insertToolbar.getDateButton().addActionListener(this);
		
		this.insertToolbar.getBatesButton().setActionCommand(BATES_COMMAND);
		this.insertToolbar.getBatesButton().addActionListener(this);
		
		this.insertToolbar.getPageNumberButton().setActionCommand(PAGE_COMMAND);
		this.insertToolbar.getPageNumberButton().addActionListener(this);
		
		this.insertToolbar.getOtherButton().setActionCommand(OTHER_COMMAND);
		this.insertToolbar.getOtherButton().addActionListener(this);
		
		this.insertToolbar.getAuthorButton().setActionCommand(AUTHOR_COMMAND);
		this.insertToolbar.getAuthorButton().addActionListener(this);
		
		this.insertToolbar.getTimeButton().setActionCommand(TIME_COMMAND);
		this.insertToolbar.getTimeButton().addActionListener(this);
		
		this.insertToolbar.getCounterButton().setActionCommand(COUNTER_COMMAND);
		this.insertToolbar.getCounterButton().addActionListener(this);
	}
	
	/**
	 * Display the date format dialog and place the date into the text area
	 */
	private void insertDate() {
		DateFormatDialog dateDialog = new DateFormatDialog(editor.getDialog());
		String date = dateDialog.showDialog();
		if (date != null) {
			// The chosen format is wrapped as $date<<format>>. A cancelled dialog returns null and
			// adds nothing, but the editor is shown again either way.
			editor.getTextArea().append("$date<<" + date + ">>");	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		editor.show();
	}
	
	/**
	 * Display the special fields dialog and place the selected field into the
	 * text area
	 */
	private void insertOther() {
		String value = getOtherPicker().showDialog();
		// Unlike the other fields, this one goes in at the caret rather than at the end.
		int caret = editor.getTextArea().getCaretPosition();
		editor.getTextArea().insert(value, caret);
		if (value == "$env(VAR_NAME)") { //$NON-NLS-1$
			// indexOf finds the VAR_NAME just inserted at the caret, and that is the one selected
			// so the user can type over it.
			int start = editor.getTextArea().getText().indexOf("VAR_NAME", caret); //$NON-NLS-1$
			
			editor.getTextArea().requestFocusInWindow();
			editor.getTextArea().select(start, start + "VAR_NAME".length()); //$NON-NLS-1$
		}
		
		editor.show();
	}
	
	/**
	 * Display the bates fields dialog and place the fields into the text area
	 */
	private void insertBates() {
		BatesNumberDialog batesDialog = new BatesNumberDialog(editor.getDialog());
		if (batesDialog.getResult() == BatesNumberDialog.APPROVE) {
			// Start 1, 6 digits, prefix "AB" and empty suffix give $bates<<1,6,"AB","">>.
			editor.getTextArea().append("$bates<<" +  //$NON-NLS-1$
							batesDialog.getStartNumber() + "," +  //$NON-NLS-1$
							batesDialog.getDigitCount() + "," +  //$NON-NLS-1$
							"\"" + batesDialog.getPrefix() + "\"," +  //$NON-NLS-1$ //$NON-NLS-2$
							"\"" + batesDialog.getSuffix() + "\"" + //$NON-NLS-1$ //$NON-NLS-2$
							">>");  //$NON-NLS-1$
		}
		editor.show();
	}
	
	/**
	 * Display the page numbering options and place the format into the text area
	 */
	private void insertPage() {
		PageNumberDialog pageDialog =  new PageNumberDialog(editor.getDialog());
		String pageNumber = pageDialog.showDialog();
		if (pageNumber != null) {
			// The editor is shown again only when a format was chosen.
			editor.getTextArea().append(pageNumber);
			editor.show();
		}
	}
	
	/**
	 * Insert the author into the text area
	 */
	private void insertAuthor() {
		editor.getTextArea().append("$author"); //$NON-NLS-1$
		editor.show();
	}
	
	/**
	 * Insert the time into the text area
	 */
	private void insertTime() {
		editor.getTextArea().append("$time"); //$NON-NLS-1$
		editor.show();
	}
	
	/**
	 * Insert the counter into the text area
	 */
	private void insertCounter() {
		editor.getTextArea().append("$counter"); //$NON-NLS-1$
		editor.show();
	}

	/**
	 * Handle the action events for the toolbar
	 */
	public void actionPerformed(ActionEvent e) {
		// Identity comparison works only because the buttons carry these same constant strings.
		if (e.getActionCommand() == DATE_COMMAND) {
			insertDate();
		} else if (e.getActionCommand() == PAGE_COMMAND) {
			insertPage();
		} else if (e.getActionCommand() == BATES_COMMAND) {
			insertBates();
		} else if (e.getActionCommand() == OTHER_COMMAND) {
			insertOther();
		} else if (e.getActionCommand() == AUTHOR_COMMAND) {
			insertAuthor();
		} else if (e.getActionCommand() == TIME_COMMAND) {
			insertTime();
		} else if (e.getActionCommand() == COUNTER_COMMAND) {
			insertCounter();
		}
	}
	
	
	/**
	 * Get the Other Special fields dialog
	 */
	public SpecialFieldsDialog getOtherPicker()  {
		// Created on first use and reused afterwards.
		if (otherPicker == null) {
			otherPicker = new SpecialFieldsDialog(editor.getDialog());
		}
		
		return otherPicker;
	}

}
