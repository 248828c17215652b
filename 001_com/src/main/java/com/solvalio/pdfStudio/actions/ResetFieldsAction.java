/*
 * A sequence step with no dialog or settings that resets the open document's form fields through
 * DocumentActions.resetFields and returns its result.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

public class ResetFieldsAction extends Action2 {

	private static final String TITLE = LabelBundle.lookup.getString("ResetFields");
	private static final BaseIcon icon = new AnnotationIcon(CursorIcons.scaleByDpi(16), AnnotationIcon.RESET_FORM);
	@Override
	public boolean hasDialog() {
		return false;
	}

	@Override
	public String getActionType() {
		return TYPE_RESET_FIELDS;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	/**
	 * Returns 0 without showing anything, since hasDialog is false and there is nothing to edit.
	 */
	@Override
	public int showDialog(Window parent, ActionSequence actions) {
		return 0;
	}

	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		return docActions.resetFields();
	}

	@Override
	public boolean isModifying() {
		return false;
	}

}
