package com.solvalio.pdfNotes.editing;

import java.awt.Window;
import java.util.Vector;

/**
 * An annotation component that edits the properties of several selected annotations in one dialog.
 */
public interface GroupPropertiesComponent {

	void showGroupPropertiesDialog(Window owner, boolean modal, Vector selected);
}
