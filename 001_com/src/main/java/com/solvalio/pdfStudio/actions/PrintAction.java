/*
 * Prints the current document as a sequence step that has no options of its own. showDialog only
 * tells the user the print dialog holds them. execute passes the step's prompt setting to the
 * viewer through a prompt flag for the duration of the print call.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Window;

public class PrintAction extends Action2 {
	
	private static final String title = Localizer.AnnotationStrings.getString("Print");
	private static final BaseIcon icon = new PrintIcon(CursorIcons.scaleByDpi(16));
	
	@Override
	public String getActionType() {
		return "Print";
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
	public boolean hasDialog(){
		return true;
	}

	@Override
	public int showDialog(Window parent, ActionSequence w) {
		MessageDialog.showMessage(parent, "These options are set in the Print dialog."); //$NON-NLS-1$
		// The cancel result is returned after the message whatever the user does, so this dialog
		// never reports a change.
		return BaseDialog.CANCEL_RESULT;
	}

	@Override
	public void loadFromDictionary(ActionSettings as) {
		super.loadFromDictionary(as);
	}

	@Override
	public boolean execute(DocumentActions da, NotesViewer v) {
		// The flag holds this step's prompt setting only while printDocument runs and is set back
		// to true afterwards. The value returned is the flag read after that reset.
		ComponentUtils.setPromptFlag(v, isPromptUser());

		DocumentTabController.printDocument(da, DocumentTabController.PrintTarget.Default);

		ComponentUtils.setPromptFlag(v, true);
		return ComponentUtils.getPromptFlag(v);
	}

	/**
	 * @see com.solvalio.pdfStudio.actions.Action2#isModifying()
	 */
	@Override
	public boolean isModifying() {
		return false;
	}
}
