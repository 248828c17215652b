/*
 * Flattens comments as a sequence step. showDialog edits a FlattenSettings in properties mode and
 * keeps a new object only when the user confirms. execute falls back to defaults when nothing was
 * set, records whether to prompt, and passes a copy to the flatten routine. The settings are saved
 * as a child node and read back from the child named "FlattenAnnots".
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.FlattenCommentsDialog;
import com.solvalio.pdfStudio.gui.FlattenCommentsDialog.FlattenMode;
import com.solvalio.pdfStudio.gui.FlattenSettings;
import com.solvalio.pdfStudio.icons.SortArrowIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

public class FlattenCommentsAction extends Action2 {

	private static final String title = LabelBundle.PropertyStrings.getString("FlattenComments"); //$NON-NLS-1$
	private static final BaseIcon icon = new SortArrowIcon(CursorIcons.scaleByDpi(16));

	private FlattenSettings flattenSettings;

	@Override
	public String getActionType() {
		return "FlattenComments"; //$NON-NLS-1$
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
	public int showDialog(Window parent, ActionSequence w){
		FlattenSettings sett = flattenSettings;
		if (sett == null){
			sett = new FlattenSettings();
		}

		//show the flatten annotation dialog to set the settings
		FlattenCommentsDialog dlg = new FlattenCommentsDialog(parent, null, FlattenMode.PROPERTIES, sett);
		// The dialog's result code is returned unchanged, and only OK stores sett in
		// flattenSettings.
		int res = dlg.showDialog();

		if (res == BaseDialog.OK_RESULT){
			flattenSettings = sett;
		}

		return res;
	}

	@Override
	public boolean execute(DocumentActions da, NotesViewer v){
		if (flattenSettings == null){
			flattenSettings = new FlattenSettings();
		}

		// The prompt flag is written into the stored settings before copying, so the copy handed
		// to flattenComments carries this step's prompt choice.
		flattenSettings.setPromptUser(isPromptUser());
		FlattenSettings settingsCopy = flattenSettings.copy();
		return DocumentActions.flattenComments(da, FlattenMode.FLATTEN, settingsCopy);
	}

	/**
	 * @see com.solvalio.pdfStudio.actions.Action2#isModifying()
	 */
	@Override
	public boolean isModifying() {
		return false;
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings as = super.toDictionary();

		if (flattenSettings != null) {
			as.addChild(flattenSettings.toSettings());
		}

		return as;
	}

	@Override
	public void loadFromDictionary(ActionSettings as) {
		super.loadFromDictionary(as);

		// Settings are replaced only when a "FlattenAnnots" child exists; otherwise whatever is
		// already held is kept.
		if (as.getChild("FlattenAnnots") != null) {
			flattenSettings = new FlattenSettings();
			flattenSettings.loadFrom(as.getChild("FlattenAnnots"));
		}
	}
}
