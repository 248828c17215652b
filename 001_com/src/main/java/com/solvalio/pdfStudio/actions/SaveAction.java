/*
 * Saves the current document with NotesViewer.save as a batch step and returns that call's result.
 * The step has no dialog, and its label comes from the localized "Save" string.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.EditDocumentIcon;

import java.awt.Window;

public class SaveAction extends Action2 {
	private static final String label = Localizer.AnnotationStrings.getString("Save");
	private static final BaseIcon icon = new EditDocumentIcon(CursorIcons.scaleByDpi(16), false);

	@Override
	public boolean hasDialog() {
		return false;
	}

	public String getActionType() {
		return "Save";
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public int showDialog(Window parent, ActionSequence controller) {
		// hasDialog is false, so 0 is returned and no dialog is shown.
		return 0;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {
		return viewer.save();
	}

	@Override
	public boolean isModifying() {
		return false;
	}
}
