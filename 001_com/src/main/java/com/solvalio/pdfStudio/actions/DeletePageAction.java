/*
 * Deletes pages from the open document as a sequence step using PageRangeDeleteDialog. While the
 * sequence is edited the dialog only fills DeletePagesSettings; at run time the same dialog type
 * is shown on the Swing thread against the document and then performs the deletion. Settings
 * persist as a child dictionary named DeletePages.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DeletePagesSettings;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.PageRangeDeleteDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

public class DeletePageAction extends Action2 {

	private static final String TITLE = LabelBundle.lookup.getString("DeletePages");
	private static final BaseIcon icon = new TrashIcon(CursorIcons.scaleByDpi(16));

	/**
	 * Stays null until the user accepts the dialog or a saved child is loaded; showDialog and
	 * execute each fall back to fresh defaults meanwhile.
	 */
	private DeletePagesSettings settings;
	
	@Override
	public String getActionType() {
		return TYPE_DELETE_PAGE;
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
		return true;
	}

	@Override
	public boolean allowsRepeat() {
		return false;
	}

	@Override
	public int showDialog(Window parent, ActionSequence actions) {
		PageRangeDeleteDialog dlg = new PageRangeDeleteDialog();
		DeletePagesSettings useSettings = settings;
		if (useSettings == null) {
			useSettings = new DeletePagesSettings();
		}
		// setInteractive is applied to the stored object itself when one exists, not to a copy.
		useSettings.setInteractive(true);
		// no document is open while the sequence is edited
		int result = dlg.showDialog(parent, null, useSettings);
		if (result == BaseDialog.RESULT_OK) {
			settings = useSettings;
		}
		return result;
	}

	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		DeletePagesSettings useSettings = settings;
		if (useSettings == null) {
			useSettings = new DeletePagesSettings();
		}
		useSettings.setInteractive(true);
		// The prompt flag is handed to the dialog inside the settings rather than deciding here
		// whether to show it.
		useSettings.setPromptUser(isPromptUser());
		PageRangeDeleteDialog[] rangeDlg = new PageRangeDeleteDialog[1];
		int[] dlgVal = new int[] {BaseDialog.RESULT_CANCEL};
		// The dialog works on the object returned by copy(), not on the stored settings that
		// toDictionary writes.
		final DeletePagesSettings useSettings1 = useSettings.copy();
		runOnEdt(() -> {
				rangeDlg[0] = new PageRangeDeleteDialog();
				dlgVal[0] = rangeDlg[0].showDialog(docActions.getAppSettings(), (PdfDocumentReader)viewer.getDocument(), useSettings1);
		});
		
		// Deletion runs after the Swing call returns, on the same dialog instance: blank-page
		// removal when the range type equals BLANK_PAGES_LABEL, the chosen range otherwise. A
		// cancel or a failed EDT call leaves dlgVal at RESULT_CANCEL and returns false.
		if (dlgVal[0] == BaseDialog.RESULT_OK) {
			if (ColorUtil.isEqual(PageRangeDeleteDialog.BLANK_PAGES_LABEL, useSettings1.getRangeType())) {
				rangeDlg[0].deleteBlankPages();
			} else {
				rangeDlg[0].deletePageRange();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isModifying() {
		return false;
	}
	
	@Override
	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);
		
		// Settings are rebuilt only when the child exists; a dictionary without it leaves settings
		// null.
		if (dict.getChild("DeletePages") != null) {
			settings = new DeletePagesSettings();
			settings.loadFrom(dict.getChild("DeletePages"));
		}
	}
	
	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();
		if (settings != null) {
			dict.addChild(settings.toDictionary());
		}
		return dict;
	}

}
