/*
 * Splits the open document as a sequence step with SplitDialog, which edits the stored split
 * settings while the sequence is edited and, when prompting or unconfigured, collects them at run
 * time. An accepted item is applied through DocumentActions.applyStamp with a progress dialog.
 * Presets from any run-time dialog are passed to DocumentActions.applySplit. The inherited
 * settings and profileChoice fields are shared by both paths.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.gui.SplitDialog;
import com.solvalio.pdfStudio.icons.ExportIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;
import java.awt.Window;

public class SplitAction extends ProfiledAction {

	private static final String TITLE = LabelBundle.lookup.getString("SplitDocument");

	private static final BaseIcon icon = new ExportIcon(CursorIcons.scaleByDpi(16));

	@Override
	public String getActionType() {
		return TYPE_SPLIT;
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
	public int showDialog(Window parent, ActionSequence actions) {
		SplitDialog	splitDlg = new SplitDialog(null, actions.getRibbon(), null, profileChoice, actions.getRibbon().settings().getSplitPresets(), (Dialog)parent);
		if (settings != null) {
			splitDlg.loadValues(settings);
		}
		if (splitDlg.getResult() == 2) {
			settings = splitDlg.getEditedItem();
			profileChoice = splitDlg.getProfileCombo().getSelectedItem();
			return BaseDialog.RESULT_OK;
		} else {
			return BaseDialog.RESULT_CANCEL;
		}
	}

	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		EditableItem[] splitItemHolder = new EditableItem[1];
		SplitDialog[] dlgHolder = new SplitDialog[1];
		// isValid starts true so the stored-settings path, which never changes it, goes on to the
		// split.
		boolean[] isValid = { true };
		if (isPromptUser() || settings == null) {		
			runOnEdt(() -> {
				dlgHolder[0] = new SplitDialog(docActions.getAppSettings(),
						docActions.getSettingsStore(),
						(PdfDocumentReader) viewer.getDocument(),
						profileChoice,
						docActions.getDocumentOptions().getSplitPresets(), 
						null);
				dlgHolder[0].getForm().getCancelButton().setText(Localizer.bundle.getString("Cancel"));
				dlgHolder[0].getForm().getOkButton().setActionCommand("Ok");
				if (settings != null) {
					dlgHolder[0].loadValues(settings);
				}
				// Only result 2 is used; validate(false) must pass and the document must have more
				// than one page, otherwise isValid becomes false, with a warning in the
				// single-page case.
				if (dlgHolder[0].getResult() == 2) {
					isValid[0] = dlgHolder[0].validate(false);
					if (isValid[0]) {
						splitItemHolder[0] = dlgHolder[0].getEditedItem();
						if (viewer.getDocument().getPageCount() == 1) {
							MessageDialog.showWarning(dlgHolder[0].getForm(), LabelBundle.lookup.getString("NoSplitSinglePageDoc"));
							isValid[0] = false;
						}
					}
				}
			});
		} else {
			splitItemHolder[0] = (EditableItem) settings;
		}

		if (splitItemHolder[0] != null) {
			// A single-page document leaves an item but no validity, so the step ends here with
			// true, skipping the split and the preset update.
			if (!isValid[0]) {
				return true;
			}
			DocumentActions.applyStamp(docActions, splitItemHolder[0], ProgressDialog.create(docActions.getAppSettings(), LabelBundle.lookup.getString("SplitDocument"), true));
		}

		// Presets go to applySplit whenever a dialog was created and the step got this far,
		// including after a cancel or a failed validation.
		if (dlgHolder[0] != null)
			runOnEdt(() -> DocumentActions.applySplit(docActions, dlgHolder[0].getPresets()));

		// True only when an item was obtained and applied.
		if ( splitItemHolder[0] != null )
			return true;
		return false;
	}
	
	@Override
	public ProfileItem createSettings() {
		return new SplitOptionsPanel(null, false);
	}

}
