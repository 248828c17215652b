package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.icons.SortArrowIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.Window;

/**
 * Batch action with no settings and no dialog. showDialog has nothing to configure and returns 0.
 */
public class FlattenFieldsAction extends Action2 {
	private static final String label = LabelBundle.PropertyStrings.getString("FlattenFields");
	private static final BaseIcon icon = new SortArrowIcon(CursorIcons.scaleByDpi(16));

	@Override
	public boolean hasDialog() {
		return false;
	}

	@Override
	public String getActionType() {
		return "FlattenFields";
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
		return 0;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {
		// The flatten call's result becomes the action's success flag.
		return DocumentActions.flattenFormFields(controller);
	}

	@Override
	public boolean isModifying() {
		return false;
	}
}
