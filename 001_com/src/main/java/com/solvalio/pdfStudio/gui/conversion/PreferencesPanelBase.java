package com.solvalio.pdfStudio.gui.conversion;

import java.awt.Component;
import java.awt.Window;

import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

/**
 * Base of the option pages of the preferences dialog: each page fills its controls from the
 * preferences on load and writes them back when the dialog's changes are saved.
 */
public abstract class PreferencesPanelBase {

	/**
	 * The dialog that holds the page's controls
	 */
	protected PreferencesDialog2 dialog;

	/**
	 * The controller whose preferences the page edits
	 */
	protected ViewerController controller;

	/**
	 * The window the page's messages and file choosers open over: the dialog
	 */
	protected Window parentComponent;

	/**
	 * Set once the controls have been filled from the preferences
	 */
	protected boolean loaded;

	public PreferencesPanelBase(PreferencesDialog2 dialog, ViewerController controller) {
		this.dialog = dialog;
		this.controller = controller;
		this.parentComponent = dialog;
	}

	public PreferencesDialog2 getDialog() {
		return dialog;
	}

	public ViewerController getController() {
		return controller;
	}

	public AppPreferences getPreferences() {
		return controller.getPreferences();
	}

	/**
	 * The preferences the page edits; pages of the editor narrow it to its settings.
	 */
	public AppPreferences getSettings() {
		return getPreferences();
	}

	/**
	 * The program whose preferences the page edits; pages of the editor narrow it to the editor.
	 */
	public ViewerController getApp() {
		return controller;
	}

	/**
	 * The preferences the ribbon settings are kept in; the editor's ribbon page narrows it.
	 */
	public AppPreferences getRibbonSettings() {
		return getSettings();
	}

	/**
	 * Fills the controls once, then adds the page's listeners.
	 */
	public void load() {
		if (loaded)
			return;
		loadSettings();
		addListeners();
		loaded = true;
	}

	/**
	 * Called when the dialog shows this page: the controls are filled on the first showing.
	 */
	public void panelShown() {
		load();
	}

	/**
	 * Called when the dialog turns to another page; the page keeps its controls as they are.
	 */
	public void panelHidden() {
	}

	/**
	 * Writes the page's controls to the preferences.
	 */
	public void saveChanges() {
		saveSettings();
	}

	public void loadSettings() {
	}

	public void saveSettings() {
	}

	public void addListeners() {
	}
}
