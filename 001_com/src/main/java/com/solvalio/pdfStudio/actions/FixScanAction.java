/*
 * Runs the fix-scan operation as a profiled sequence step whose settings field holds a
 * FixScanOperation. showDialog edits it through a FixScanDialog and records the chosen profile
 * name. loadFromDictionary rebuilds it from the first child node. execute either opens the dialog
 * on the live document or applies the stored settings without one.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.settings.ActionSettings;
import com.solvalio.icons.FixableIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.FixScanDialog;
import com.solvalio.pdfStudio.gui.FixScanOperation;
import com.solvalio.pdfStudio.gui.ProfileChoice;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

public class FixScanAction extends ProfiledAction {

	private static final String title = LabelBundle.PropertyStrings.getString("FixScan");
	private static final BaseIcon icon = new FixableIcon(CursorIcons.scaleByDpi(16), true);
	
	@Override
	public String getActionType() {
		return "FixScan"; //$NON-NLS-1$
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
	public int showDialog(Window parent, ActionSequence w){
		// Here the dialog gets no app settings and no document reader, only the sequence's ribbon;
		// execute builds its own with the viewer's reader.
		FixScanDialog fsd = new FixScanDialog(null, w.getRibbon(), null, settings);

		if (fsd.showDialog() == BaseDialog.OK_RESULT){
			
			if (settings == null) {
				settings = new FixScanOperation();
			}
			
			// The profile helper copies the dialog's values into settings, which is created first
			// if still null so there is an object to receive them.
			fsd.getProfileHelper().setSettings(settings);
			
			// A saved profile lends its name to the settings, and the default choice stores the
			// marker itself as the name. Any other selection leaves the name unchanged.
			Object ps = fsd.getProfileHelper().getProfileCombo().getSelectedItem();
			if (ps instanceof FixScanOperation) {
				settings.setName(((FixScanOperation)ps).getName());
			} else if (ps == ProfileChoice.DEFAULT_CHOICE) {
				settings.setName(ProfileChoice.DEFAULT_CHOICE);
			}
			
			return BaseDialog.OK_RESULT;
		}

		return BaseDialog.CANCEL_RESULT;
	}

	@Override
	public boolean execute(DocumentActions da, NotesViewer v){
		FixScanDialog fsd = new FixScanDialog(da.getAppSettings(), da.getSettingsStore(),
				(PdfDocumentReader) v.getDocumentReader(), settings);

		// With prompting on, or nothing configured yet, only an OK from the dialog counts as
		// success. Otherwise the stored settings are applied without a dialog, and applySettings
		// gives the result.
		if (isPromptUser() || settings == null){
			if (fsd.showDialog() == BaseDialog.OK_RESULT){
				return true;
			}
		} else {
			return fsd.applySettings();
		}

		return false;
	}
	
	@Override
	public ProfileItem createSettings() {
		return new FixScanOperation();
	}
	
	@Override
	public void loadFromDictionary(ActionSettings as) {
		super.loadFromDictionary(as);
		
		// Rebuild the stored settings as a fix scan operation
		if (as.getChildren().size() > 0) {
			ActionSettings as2 = as.getChild(0);
			settings = new FixScanOperation(as2);
		}
	}

}
