/*
 * Runs document sanitizing as a sequence step with no options. showDialog returns OK without
 * showing anything, and repeats are not allowed.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

public class SanitizeAction extends Action2 {

	private static final String title = LabelBundle.PropertyStrings.getString("Sanitize"); //$NON-NLS-1$
	private static final BaseIcon icon = new AnnotationIcon(CursorIcons.scaleByDpi(16), AnnotationIcon.SANITIZE);
	
	@Override
	public boolean hasDialog() {
		return false;
	}
	
	@Override
	public String getActionType() {
		return "Sanitize"; //$NON-NLS-1$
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
		return BaseDialog.OK_RESULT;
	}

	@Override
	public boolean execute(DocumentActions da, NotesViewer v) {
		
		// No settings are passed: sanitize works from the DocumentActions alone, and its boolean
		// is the step's result.
		return DocumentActions.sanitize(da);
		
	}

	/**
	 * @see com.solvalio.pdfStudio.actions.Action2#isModifying()
	 */
	@Override
	public boolean isModifying() {
		return false;
	}
	
	@Override
	public boolean allowsRepeat() {
		return false;
	}

}
