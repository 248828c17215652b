/*
 * Adds a watermark as a profiled sequence step. showDialog opens a WatermarkDialog2 over the
 * stored settings and keeps its edited item and profile choice when its result is 2. execute
 * either opens the dialog on the live document or uses the stored settings, running the
 * modify-permission check through runOnEdt. It then applies the stamp with a progress dialog and,
 * when a dialog was built, applies that dialog's watermark presets.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.output.TextWatermark;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.gui.WatermarkDialog2;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;

public class WatermarkAction extends ProfiledAction {
	
	private static final String title = LabelBundle.PropertyStrings.getString("Watermark");
	private static final BaseIcon icon = new ToolbarIcon(16, ToolbarIcon.watermarkIcon);

	@Override
	public String getActionType() {
		return "Watermark";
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
		WatermarkDialog2 wmd = new WatermarkDialog2(null, w.getRibbon(), null, profileChoice, w.getRibbon().settings().getWatermarks(), (Dialog) parent);
		if (settings != null) {
			wmd.loadValues(settings);
		}
		if (wmd.getResult() == 2) {
			settings = wmd.getEditedItem();
			profileChoice = wmd.getProfileCombo().getSelectedItem();
			return BaseDialog.OK_RESULT;
		}

		return BaseDialog.CANCEL_RESULT;
	}

	@Override
	public boolean execute(final DocumentActions da, final NotesViewer v) {
		// One-element arrays let the lambdas given to runOnEdt pass results back, since captured
		// locals must be effectively final.
		final WatermarkDialog2[] bwmd = new WatermarkDialog2[1];
		final EditableItem[] bwmi = new EditableItem[1];
		final boolean[] bconfirmed = new boolean[1];
		if (isPromptUser() || settings == null) {
			runOnEdt(() -> {
				// The wait cursor shows on both the app window and the viewer while the dialog is
				// built. Afterwards the app gets the default cursor and the viewer gets back the
				// cursor it had before.
				Cursor origCur = v.getRootPane().getContentPane().getCursor();
				
				da.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				v.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				bwmd[0] = new WatermarkDialog2(da.getAppSettings(), da.getSettingsStore(),
						(PdfDocumentReader) v.getDocumentReader(), profileChoice, da.getDocumentOptions().getWatermarks(), null);
				bwmd[0].getForm().getCancelButton().setText(Localizer.AnnotationStrings.getString("Cancel"));
				
				if (settings != null) {
					bwmd[0].loadValues(settings);
				}
				da.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				v.getRootPane().getContentPane().setCursor(origCur);
				// Only a dialog result of 1 takes the output, and only a passing modify check
				// confirms it.
				if (bwmd[0].getResult() == 1) {
					bwmi[0] = bwmd[0].getOutput();
					if (PermissionChecks.canModify(v.getDocumentReader(), da.getAppSettings())) {
						bconfirmed[0] = true;
					}
				}
				
			});
		} else {
			// No dialog: use the stored settings, still confirming before applying
			bwmi[0] = (EditableItem) settings;

			runOnEdt(() -> {
				if (PermissionChecks.canModify(v.getDocumentReader(), da.getAppSettings())) {
					bconfirmed[0] = true;
				}
			});
		}

		if (bconfirmed[0]) {
			// The stamp runs outside the lambdas with a progress dialog titled after the item. The
			// cast requires the item to be a DocumentOutput.
			DocumentActions.applyStamp(da, bwmi[0], ProgressDialog.create(da.getAppSettings(), ((DocumentOutput) bwmi[0]).getTitle(), true));
		}

		// Presets are applied whenever the dialog was created, whether or not the stamp was
		// applied.
		if (bwmd[0] != null) {
			runOnEdt(()-> DocumentActions.applyWatermarks(da, bwmd[0].getPresets()));
		}

		// True only when there was an item and the modify check passed.
		return bwmi[0] != null && bconfirmed[0];
	}
	
	@Override
	public ProfileItem createSettings() {
		// Starting item, created through ProfiledAction's field initializer before this class's
		// own fields are set.
		return new TextWatermark(null, false, "Inches");
	}
}
