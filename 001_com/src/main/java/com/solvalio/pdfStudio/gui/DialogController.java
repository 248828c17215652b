package com.solvalio.pdfStudio.gui;

/**
 * This class implements a controller for the DrawSignatureDialog.
 */
public class DialogController {

	/**
	 * The UI.
	 */
	private DrawSignatureDialog dialog;

	/**
	 * A flag indicating if the dialog should continue processing or not.
	 */
	private boolean confirmed;

	/**
	 * Create a controller to manage the dialog. 
	 */
	public DialogController() {
		/**
		 * Instantiate the dialog.
		 */
		dialog = new DrawSignatureDialog();

		/**
		 * Cancel button action.
		 */
		dialog.getCancelButton().addActionListener(e -> {
			/**
			 * Close the dialog.
			 */
			dialog.setVisible(false);
		});

		/**
		 * OK button action.
		 */
		dialog.getOkButton().addActionListener(e -> {
			/**
			 * Set the confirmed flag to true.
			 */
			confirmed = true;

			/**
			 * Close the dialog and return control to the calling code.
			 */
			dialog.setVisible(false);
		});
	}

	/**
	 * Get the dialog.
	 * 
	 * @return the dialog.
	 */
	public DrawSignatureDialog getDialog() {
		// The same dialog is created once and reused, and closing it only hides it.
		return dialog;
	}

	/**
	 * True if the dialog processing was confirmed by the user, otherwise false.
	 * 
	 * @return true if the dialog is confirmed, otherwise false.
	 */
	public boolean isConfirmed() {
		// Once OK is pressed, this stays true until reset() is called, even if a later showing is
		// cancelled.
		return confirmed;
	}

	/**
	 * Reset the confirmed flag.
	 */
	public void reset() {
		// Call this before showing the dialog again.
		confirmed = false;
	}

}
