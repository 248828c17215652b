/*
 * A sequence step with no dialog and no settings: showDialog always cancels, and execute reports
 * success when DocumentActions.isChangeBlocked says changes to the document are not blocked.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.icons.FileGridIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

public class CropPageAction extends Action2 {
	
	private static final String TITLE = LabelBundle.lookup.getString("CropPages");
	private static final BaseIcon icon = new FileGridIcon(CursorIcons.scaleByDpi(16));

	@Override
	public String getActionType() {
		return TYPE_CROP_PAGE;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public boolean hasDialog() {
		return false;
	}

	@Override
	public int showDialog(Window parent, ActionSequence actions) {
		return BaseDialog.RESULT_CANCEL;
	}

	/**
	 * Succeeds exactly when changes are not blocked; nothing further is done to the document in
	 * this method.
	 */
	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		return !DocumentActions.isChangeBlocked(docActions, viewer);
	}

	@Override
	public boolean isModifying() {
		return false;
	}

}
