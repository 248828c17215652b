/*
 * Wraps annotation deletion as a sequence step that has no settings of its own. The dialog step
 * reports OK without showing anything. Execution hands the current document straight to the tab
 * controller, and the controller's boolean becomes the step's result.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Window;

import javax.swing.JOptionPane;

public class DeleteAnnotationsAction extends Action2{
	private static final String title = Messages.getString("DeleteAnnotations");
	private static final BaseIcon icon = new TrashIcon(CursorIcons.scaleByDpi(16));
	@Override
	public boolean hasDialog() {
		return false;
	}
	
	@Override
	public String getActionType() {
		return "DeleteAnnotations"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public int showDialog(Window parent, ActionSequence w) {
		return JOptionPane.OK_OPTION;
	}

	@Override
	public boolean execute(DocumentActions da, NotesViewer v) {
		return DocumentTabController.deleteAnnotations(da);
	}

	/**
	 * @see com.solvalio.pdfStudio.actions.Action2#isModifying()
	 */
	@Override
	public boolean isModifying() {
		return false;
	}

}
