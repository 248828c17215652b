/*
 * Runs the insert-file dialog and turns the user's choices into an InsertFile EditCommand.
 * showDialog fills the position combo, registers this object as button and combo listener, and
 * rebuilds the page-range editor whenever the file chooser reports a new file name. It returns
 * result once setVisible returns. On OK, actionPerformed checks that a source was chosen, builds
 * the command from file, range, subset and position, and disposes the dialog. itemStateChanged
 * shows the page spinner only for the positions that need a page number.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.commands.EditCommand;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class InsertFileController extends CopyrightPanelBase implements ActionListener, ItemListener {

	private DocumentActions host;
	private String selectedFile;
	private InsertDialog insertDialog;
	/**
	 * Stays null until OK builds a command, so Cancel or closing the window yields null;
	 * showDialog does not reset it.
	 */
	private EditCommand result = null;
	private PageRangeEditor pageRangePanel = null;
	
	private static final String OK_COMMAND = "Ok"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	/**
	 * These labels are compared by reference against the combo's selected item. That works because
	 * showDialog adds these same String instances to the combo.
	 */
	private static final String END_OF_DOCUMENT_LABEL = Localizer.AnnotationStrings.getString("EndOfDocument"); //$NON-NLS-1$
	private static final String BEGINNING_OF_DOCUMENT_LABEL = LabelBundle.lookup.getString("BeginningOfDocument");
	private static final String AFTER_PAGE_LABEL = LabelBundle.lookup.getString("AfterPage");
	private static final String INTERLEAVE_LABEL = LabelBundle.lookup.getString("Interleave");
	
	public InsertFileController(DocumentActions host) {
		this.host = host;
	}
	
	public EditCommand showDialog() {

		insertDialog = new InsertDialog(host.getAppSettings());

		// Setup combo boxes.
		insertDialog.getPositionCombo().addItem(END_OF_DOCUMENT_LABEL);
		insertDialog.getPositionCombo().addItem(BEGINNING_OF_DOCUMENT_LABEL);
		insertDialog.getPositionCombo().addItem(AFTER_PAGE_LABEL);
		insertDialog.getPositionCombo().addItem(INTERLEAVE_LABEL);
		// The default position is end of document, which needs no page, so the spinner starts
		// hidden with a value of 1.
		insertDialog.getPositionCombo().setSelectedIndex(0);
		insertDialog.getPageSpinner().setValue(1);
		insertDialog.getPageSpinner().setVisible(false);

		insertDialog.getOkButton().setActionCommand(OK_COMMAND);
		insertDialog.getOkButton().addActionListener(this);
		insertDialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		insertDialog.getCancelButton().addActionListener(this);
		
		insertDialog.getPositionCombo().addItemListener(this);

		// Lock to size.
		insertDialog.pack();
		// Caps the chooser panel at its packed size so that later content cannot make it wider.
		insertDialog.getFileChooser().getChooserPanel().setMaximumSize(insertDialog.getFileChooser().getChooserPanel().getSize());

		// PageRange Panel
		
		insertDialog.getFileChooser().addPropertyChangeListener("FileName", new PropertyChangeListener() { //$NON-NLS-1$
			public void propertyChange(PropertyChangeEvent e) {
				selectedFile = ColorUtil.asString(e.getNewValue());
				if (!ColorUtil.isEmpty(selectedFile)){
					PdfDocumentReader doc;
					
					try {
						// JavaScript handling is switched off only while the chosen file is opened
						// to read its page count. The finally block restores the previous enabler
						// even if opening fails.
						IJavaScriptEnabler jshandler = JavaScriptSettings.getJSEnabler();
						JavaScriptSettings.setJSEnabler(null);
						try {
							doc = StudioApp.openDocumentFromPath(selectedFile, null);
						} finally {
							JavaScriptSettings.setJSEnabler(jshandler);
						}
						pageRangePanel = new PageRangeEditor(insertDialog.getRangeControls(), doc);
						pageRangePanel.setRangeFromBounds(1, doc.getPageCount(), "PageAll");
					} catch (Exception e1) {
						pageRangePanel = new PageRangeEditor(insertDialog.getRangeControls(), null);
						pageRangePanel.setRangeFromBounds(1, 0, "PageAll");
					}
					pageRangePanel.controls.setEnabled(true);
				} else {
					// An empty name disables the last editor's controls; before any file has been
					// chosen there is no editor to disable.
					if (pageRangePanel != null){
						pageRangePanel.controls.setEnabled(false);
					}
				}
			}
		});

		// Initialize the file chooser
		insertDialog.getFileChooser().init(host.getSettingsStore().getOpenDocuments(), host.getDocument().getFilePath());
		insertDialog.setLocationRelativeTo(host.getAppSettings());
		insertDialog.setVisible(true);

		return result;
	}

	public void actionPerformed(ActionEvent action) {
		
		// Reference comparison works here because showDialog gave the buttons exactly these
		// constant strings as their action commands.
		if (action.getActionCommand() == OK_COMMAND) {
			
			// With no file chosen, this shows a warning and leaves the dialog open.
			if (ColorUtil.isEmpty(selectedFile)){
				MessageDialog.showWarning(insertDialog, LabelBundle.lookup.getString("NoSourceSelected"));
				return;
			}

			result = new EditCommand();
			result.setCommand("InsertFile");
			result.setSourceFile(selectedFile);
			// The range text is taken exactly as typed, and the subset is the selected combo
			// item's toString.
			result.setPageRange(insertDialog.getRangeControls().getRangeField().getText());
			result.setPageSubset(insertDialog.getRangeControls().getSubsetCombo().getSelectedItem().toString());

			if (insertDialog.getPositionCombo().getSelectedItem() == END_OF_DOCUMENT_LABEL) {
				result.setInsertPosition(EditCommand.POSITION_END);
			} else if (insertDialog.getPositionCombo().getSelectedItem() == BEGINNING_OF_DOCUMENT_LABEL) {
				result.setInsertPosition(EditCommand.POSITION_BEGINNING);
			} else if (insertDialog.getPositionCombo().getSelectedItem() == INTERLEAVE_LABEL){
				result.setInsertPosition(EditCommand.POSITION_INTERLEAVE);
				result.setPageNumber(ColorUtil.toInt(insertDialog.getPageSpinner().getValue()));
			} else {
				result.setInsertPosition(EditCommand.POSITION_AFTER_PAGE);
				result.setPageNumber(ColorUtil.toInt(insertDialog.getPageSpinner().getValue()));
			}

			insertDialog.dispose();
			
		} else if (action.getActionCommand() == CANCEL_COMMAND) {
			result = null;
			insertDialog.dispose();
		}

	}


	@Override
	public void itemStateChanged(ItemEvent e) {
		// Both the deselect and the select event of a change arrive here. Each one reads the
		// current selection, so both leave the spinner in the same state.
		if (e.getSource() == insertDialog.getPositionCombo()){	
			if (insertDialog.getPositionCombo().getSelectedItem() == AFTER_PAGE_LABEL || insertDialog.getPositionCombo().getSelectedItem() == INTERLEAVE_LABEL){
				insertDialog.getPageSpinner().setVisible(true);
				insertDialog.getPageSpinner().grabFocus();
			} else {
				insertDialog.getPageSpinner().setVisible(false);
			}
		}
	}
}
