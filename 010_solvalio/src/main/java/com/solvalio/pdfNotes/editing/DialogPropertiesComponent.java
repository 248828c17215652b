package com.solvalio.pdfNotes.editing;

import java.awt.Window;

/**
 * An annotation component whose properties are edited in a dialog.
 */
public interface DialogPropertiesComponent {

	void showPropertiesDialog(Window owner, boolean modal);
}
