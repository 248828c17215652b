/*
 * Connects the seven insert-toolbar buttons to the editor. The constructor gives each button its
 * own action command and registers this listener, and actionPerformed routes each click to one
 * insert method. Each insert method writes a $-prefixed code into the editor's input area, most by
 * appending at the end, then refreshes the editor host. The date, Bates and page codes come from
 * dialogs that can finish without a value, in which case no text is added. The dialog for other
 * codes is kept and reused across clicks, while the other dialogs are built anew on each click.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InsertToolbarListener implements ActionListener {
	private EditorHost editorHost;
	private InsertToolbar insertToolbar;
	private InsertOtherDialog insertOtherDialog;

	/**
	 * Command strings set on the buttons in the constructor; actionPerformed reads them back from
	 * the event to choose which insert method runs.
	 */
	private static final String DATE_COMMAND = "InsertDate"; //$NON-NLS-1$
	private static final String BATES_COMMAND = "InsertBates"; //$NON-NLS-1$
	private static final String OTHER_COMMAND = "InsertOther"; //$NON-NLS-1$
	private static final String PAGE_COMMAND = "InsertPage"; //$NON-NLS-1$
	private static final String AUTHOR_COMMAND = "InsertAuthor"; //$NON-NLS-1$
	private static final String TIME_COMMAND = "InsertTime"; //$NON-NLS-1$
	private static final String COUNTER_COMMAND = "InsertCounter"; //$NON-NLS-1$
	
	public InsertToolbarListener(InsertToolbar insertToolbar, EditorHost editorHost) {
		this.editorHost = editorHost;
		this.insertToolbar = insertToolbar;
		
		this.insertToolbar.dateButton().setActionCommand(DATE_COMMAND);
		this.insertToolbar.dateButton().addActionListener(this);
		
		this.insertToolbar.batesButton().setActionCommand(BATES_COMMAND);
		this.insertToolbar.batesButton().addActionListener(this);
		
		this.insertToolbar.pageButton().setActionCommand(PAGE_COMMAND);
		this.insertToolbar.pageButton().addActionListener(this);
		
		this.insertToolbar.otherButton().setActionCommand(OTHER_COMMAND);
		this.insertToolbar.otherButton().addActionListener(this);
		
		this.insertToolbar.authorButton().setActionCommand(AUTHOR_COMMAND);
		this.insertToolbar.authorButton().addActionListener(this);
		
		this.insertToolbar.timeButton().setActionCommand(TIME_COMMAND);
		this.insertToolbar.timeButton().addActionListener(this);
		
		this.insertToolbar.counterButton().setActionCommand(COUNTER_COMMAND);
		this.insertToolbar.counterButton().addActionListener(this);
	}

	/**
	 * Wraps the chosen value as $date<<value>>. Nothing is appended when the chooser returns null,
	 * but the editor is refreshed either way.
	 */
	private void insertDate() {
		DateChooser dc = new DateChooser(editorHost.getDocument());
		String s = dc.chooseDate();

		if (s != null) {
			editorHost.getInputArea().append("$date<<" + s + ">>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		editorHost.refresh();
	}

	/**
	 * Unlike the other inserts, this one places the text at the caret rather than at the end of
	 * the input area.
	 */
	private void insertOther() {
		String s = getInsertOtherDialog().getInsertText();

		int caret = editorHost.getInputArea().getCaretPosition();
		editorHost.getInputArea().insert(s, caret);
		if (s == ("$env(VAR_NAME)")) { //$NON-NLS-1$
			// Searching from the caret finds the placeholder just inserted rather than an earlier
			// one. Focusing and selecting it lets the next keystrokes replace VAR_NAME.
			int startSel = editorHost.getInputArea().getText().indexOf("VAR_NAME", caret); //$NON-NLS-1$

			editorHost.getInputArea().requestFocus();
			editorHost.getInputArea().select(startSel, startSel + "VAR_NAME".length()); //$NON-NLS-1$
		}
		editorHost.refresh();
	}

	private void insertBates() {
		BatesDialog bd = new BatesDialog(editorHost.getDocument());

		if (bd.getResult() == BatesDialog.RESULT_OK) {
			// Builds $bates<<prefix,digits,"suffix","location">>, where only suffix and location
			// are quoted. For example, prefix P, 6 digits, suffix S and location L give
			// $bates<<P,6,"S","L">>.
			editorHost.getInputArea().append("$bates<<" + bd.getPrefix() + "," + bd.getDigits() + ",\"" + bd.getSuffix() + "\",\"" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					bd.getLocation() + "\">>"); //$NON-NLS-1$
		}

		editorHost.refresh();
	}
	
	private void insertPage() {
		PageNumberDialog pnd = new PageNumberDialog(editorHost.getDocument());
		// The dialog supplies the complete code text. Here the refresh happens only when text was
		// added, unlike the date and Bates paths, which always refresh.
		String s = pnd.getPageNumberCode();
		
		if (s != null) {
			editorHost.getInputArea().append(s);
			editorHost.refresh();
		}
	}
	
	private void insertAuthor() {
		editorHost.getInputArea().append("$author"); //$NON-NLS-1$
		editorHost.refresh();
	}
	
	private void insertTime() {
		editorHost.getInputArea().append("$time"); //$NON-NLS-1$
		editorHost.refresh();
	}
	
	private void insertCounter() {
		editorHost.getInputArea().append("$counter"); //$NON-NLS-1$
		editorHost.refresh();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the command each button was given in the constructor; any other command
		// does nothing.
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
	 * Creates the dialog on the first call, using the document open at that moment, and returns
	 * that same instance on every later call.
	 */
	public InsertOtherDialog getInsertOtherDialog() {
		if (insertOtherDialog == null) {
			insertOtherDialog = new InsertOtherDialog(editorHost.getDocument());
		}

		return insertOtherDialog;
	}

}
