package com.solvalio.pdfStudio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * Shows an AppendDocumentDialog and returns the file name it reports, or null after Cancel.
 */
public class FileNameChooser extends CopyrightPanelBase implements ActionListener {
	
	private DocumentActions documentActions;
	private String fileName;
	private AppendDocumentDialog dialog;

	public FileNameChooser(DocumentActions documentActions){
		this.documentActions = documentActions;
	}

	private static final String OK_COMMAND = "Ok";
	private static final String CANCEL_COMMAND = "Cancel";


	/**
	 * fileName is read after setVisible returns. It holds the last value reported by the FileName
	 * listener, or null when Cancel was pressed.
	 */
	public String choose() {

		dialog = new AppendDocumentDialog(documentActions.getFrame());
		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		dialog.pack();
		
		// Keeps the input field from growing beyond its packed size.
		dialog.getSourceField().getPathField().setMaximumSize(dialog.getSourceField().getPathField().getSize());

		//Reads the file name from the event and stores it in memory so it can be retrieved later.
		dialog.getSourceField().addPropertyChangeListener("FileName", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				fileName = ColorUtil.asString(e.getNewValue());
			}
		});

		// The listener is attached before the defaults are set, so any FileName change that
		// setDefaults fires is also recorded.
		dialog.getSourceField().setDefaults(documentActions.getPreferences().getLastDirectory(), documentActions.getActiveDocument()
				.getFile());
		// the other open documents are the choices of From Open Document
		dialog.getSourceField().setDocuments(documentActions.getSettingsStore().getOpenDocuments(), documentActions.getDocument().getDocumentReader());
		dialog.setLocationRelativeTo(documentActions.getFrame());
		dialog.setVisible(true);

		return fileName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Compares by reference against the same constant set as the button's action command. Any
		// other command keeps the stored name, and both paths dispose the dialog.
		if (e.getActionCommand() == CANCEL_COMMAND) {
			//If cancel button is clicked, return no value.
			fileName = null;

		}
		//close dialog
		dialog.dispose();
	}

	
}
