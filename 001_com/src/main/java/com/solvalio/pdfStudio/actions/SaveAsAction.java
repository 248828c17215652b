/*
 * Defines the Save As step of an action sequence. A DialogState holds the prefix, suffix,
 * keep-name flag and output directory; it is edited through OutputFolderDialog and stored under
 * four dictionary keys. When the step runs, these settings are installed on the viewer for a
 * single saveAs call and then removed.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.EditDocumentIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.DialogState;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.action.settings.OutputFolderDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;

import java.awt.Window;

public class SaveAsAction extends Action2 {
	private static final String TITLE = Localizer.bundle.getString("SaveAs") + "..."; //$NON-NLS-1$ //$NON-NLS-2$
	private static final BaseIcon icon = new EditDocumentIcon(CursorIcons.scaleByDpi(16), true);

	private static final String PREFIX_KEY = "Prefix"; //$NON-NLS-1$
	private static final String SUFFIX_KEY = "Suffix"; //$NON-NLS-1$
	private static final String KEEP_ORIGINAL_KEY = "KeepOriginal"; //$NON-NLS-1$
	private static final String DIRECTORY_KEY = "Directory"; //$NON-NLS-1$

	/**
	 * The same instance is handed to the dialog and to the viewer, so changes made in either place
	 * show up here.
	 */
	private DialogState settings = new DialogState();

	public SaveAsAction() {
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public String getActionType() {
		return "SaveAs"; //$NON-NLS-1$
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
	public int showDialog(Window owner, ActionSequence ctx) {

		OutputFolderDialog dlg = new OutputFolderDialog(owner, settings);

		// Returns the dialog's own result code unchanged.
		return dlg.showDialog();
	}

	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {

		// The prompt flag is copied in at run time because the user may have changed it after the
		// settings were edited.
		settings.setPrompt(isPromptUser());
		ComponentUtils.setSaveAsSettings(viewer, settings);

		boolean bSaved = viewer.saveAs();

		// Clears the settings again so they apply only to this save.
		ComponentUtils.setSaveAsSettings(viewer, null);

		return bSaved;
	}

	@Override
	public boolean isModifying() {
		return false;
	}
	
	

	@Override
	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);

		// Load settings

		settings.setPrefix(dict.getString(PREFIX_KEY, settings.getPrefix()));
		settings.setSuffix(dict.getString(SUFFIX_KEY, settings.getSuffix()));
		// The flag is stored as the text "true" or "false", which matches what Boolean.toString
		// writes in toDictionary. Missing keys keep their current values.
		settings.setKeepName(dict.getBoolean(KEEP_ORIGINAL_KEY, "true", "false", settings.isKeepName())); //$NON-NLS-1$ //$NON-NLS-2$
		settings.setDirectory(dict.getString(DIRECTORY_KEY, settings.getDirectory()));
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();

		// Add the current settings

		dict.put(PREFIX_KEY, settings.getPrefix());
		dict.put(SUFFIX_KEY, settings.getSuffix());
		// Written as text so that loadFromDictionary can parse it back with the same
		// "true"/"false" pair.
		dict.put(KEEP_ORIGINAL_KEY, Boolean.toString(settings.isKeepName()));
		dict.put(DIRECTORY_KEY, settings.getDirectory());

		return dict;
	}
}
