/*
 * Runs a preflight profile, or a PDF/A conversion, on the open document as a batch step.
 * showDialog fills a DisplayState with the profile and report flags. execute either converts and
 * saves directly, when the cached profile is a PdfAConversion, or runs the profile through a
 * PreflightController built on a copy of the settings. Settings are saved by profile name, which
 * loadFromDictionary matches against the current profile list.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DisplayState;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.PreflightController;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.preflight.conversion.PdfAConversion;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.PrintIcon;

import java.awt.Window;

/**
 * Batch action that runs a preflight profile. DisplayState holds the profile plus three flags,
 * saved as addAnnotations→AddAnnots, appendReport→AppendReport and appendAtEnd→AppendOption.
 */
public class PreflightAction extends Action2 {
	private static final String label = LabelBundle.PropertyStrings.getString("Preflight");
	private static final BaseIcon icon = new PrintIcon(CursorIcons.scaleByDpi(16), true);

	private static final String profileKey = "Profile";
	private static final String addAnnotsKey = "AddAnnots";
	private static final String appendReportKey = "AppendReport";
	private static final String appendOptionKey = "AppendOption";

	/**
	 * Stays null until a dialog is accepted or loadFromDictionary finds a matching profile.
	 */
	private DisplayState settings;

	@Override
	public String getActionType() {
		return "Preflight";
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
	public boolean hasDialog() {
		return true;
	}

	@Override
	public int showDialog(Window parent, ActionSequence controller) {
		DisplayState settings = this.settings;
		if (settings == null) {
			settings = new DisplayState();
		}

		// The controller gets no document, only the state it edits in place; the state is cached
		// only on RESULT_OK.
		PreflightController dialog = new PreflightController(null, settings);
		if (dialog.showModal(parent, settings) == BaseDialog.RESULT_OK) {
			// cache the settings
			this.settings = settings;
			return BaseDialog.RESULT_OK;
		}
		return BaseDialog.RESULT_CANCEL;
	}

	@Override
	public boolean allowsRepeat() {
		return false;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {

		// A cached PdfAConversion, rather than a profile, is converted and saved directly on the
		// EDT, with no preflight dialog.
		if (settings != null && settings.getProfile() instanceof PdfAConversion) {
			final boolean[] ret = new boolean[1];
			// The conversion result comes back from the event thread through the array and becomes
			// the step result.
			runOnEdt(() -> ret[0] = ((DocumentFrame) viewer).convertAndSave((PdfAConversion) settings.getProfile(), null));
			return ret[0];
		}

		DisplayState settings = this.settings;
		if (settings == null) {
			settings = new DisplayState();
		}
		// A copy carries this run's prompt flag and dialog edits, so the cached state is not
		// changed.
		final DisplayState dialogSettings = settings.copy();
		dialogSettings.setPromptUser(isPromptUser());

		final PreflightController[] controller2 = new PreflightController[1];
		runOnEdt(() -> {
			controller2[0] = new PreflightController(controller, dialogSettings);
			controller2[0].setSettings(dialogSettings);
			controller2[0].showDialog(dialogSettings.getProfile(), null);
		});

		// Relies on runOnEdt having run the block before returning, as the PdfAConversion branch
		// does, so controller2[0] is set by now.
		return controller2[0].runSelectedProfile();
	}

	@Override
	public boolean isModifying() {
		return false;
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();
		// Nothing beyond the base entries is written when no profile is chosen, so loading such a
		// dictionary leaves settings null.
		if (settings != null && settings.getProfile() != null) {
			dict.put(profileKey, settings.getProfile().getName());
			dict.put(addAnnotsKey, settings.isAddAnnotations());
			dict.put(appendReportKey, settings.isAppendReport());
			dict.put(appendOptionKey, settings.isAppendAtEnd());
		}
		return dict;
	}

	@Override
	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);

		String profileName = dict.get(profileKey);
		if (!ColorUtil.isBlank(profileName)) {
			// Profiles are matched by name: a later match replaces an earlier one, and no match
			// leaves the settings as they were. A missing flag gets the fresh DisplayState's own
			// value.
			for (Object profile : PreflightController.createProfileList()) {
				if (profile instanceof PreflightProfile && ((PreflightProfile) profile).getName().equals(profileName)) {
					settings = new DisplayState();
					settings.setProfile((PreflightProfile) profile);
					settings.setAddAnnotations(dict.getBoolean(addAnnotsKey, "true", "false", settings.isAddAnnotations()));
					settings.setAppendReport(dict.getBoolean(appendReportKey, "true", "false", settings.isAppendReport()));
					settings.setAppendAtEnd(dict.getBoolean(appendOptionKey, "true", "false", settings.isAppendAtEnd()));
				}
			}
		}
	}

}
