package com.solvalio.pdfStudio.gui;

import com.solvalio.settings.ActionSettings;

/**
 * Simple class to represent the settings of a flatten task
 */
public class FlattenSettings {
	public static final String ROOT_TAG = "FlattenAnnots"; //$NON-NLS-1$
	private static final String ALLOW_UNFLATTEN_KEY = "AllowUnflatten"; //$NON-NLS-1$
	private static final String PAGES_OPTION_KEY = "PagesOption"; //$NON-NLS-1$
	private static final String PAGES_TEXT_KEY = "PagesText"; //$NON-NLS-1$
	private static final String IS_SELECTED_TYPES_KEY = "IsSelectedTypes"; //$NON-NLS-1$
	private static final String SELECTED_TYPES_KEY = "SelectedTypes"; //$NON-NLS-1$

	// Flatten options
	private boolean allowUnflatten = false;
	private String pagesOption = "PageAll"; //$NON-NLS-1$
	private String pagesText = "1-0"; //$NON-NLS-1$
	private boolean isSelectedTypes = false;
	private String selectedTypes = ""; //$NON-NLS-1$
	/**
	 * Not stored by toSettings, so loadFrom leaves it unchanged.
	 */
	private boolean promptUser = true;


	/**
	 * @return whether unflattening is allowed
	 */
	public boolean isAllowUnflatten() {
		return allowUnflatten;
	}

	/**
	 * @param allowUnflatten
	 *            the allowUnflatten to set
	 */
	public void setAllowUnflatten(boolean allowUnflatten) {
		this.allowUnflatten = allowUnflatten;
	}

	/**
	 * @return the pagesOption
	 */
	public String getPagesOption() {
		return pagesOption;
	}

	/**
	 * @param pagesOption
	 *            the pagesOption to set
	 */
	public void setPagesOption(String pagesOption) {
		this.pagesOption = pagesOption;
	}

	/**
	 * @return the pagesText
	 */
	public String getPagesText() {
		return pagesText;
	}

	/**
	 * @param pagesText
	 *            the pagesText to set
	 */
	public void setPagesText(String pagesText) {
		this.pagesText = pagesText;
	}

	/**
	 * @param isSelectedTypes
	 *            the isSelectedTypes to set
	 */
	public void setSelectedTypesOnly(boolean isSelectedTypes) {
		this.isSelectedTypes = isSelectedTypes;
	}
	
	/**
	 * @return Whether only selected types should be flattened.
	 */
	public boolean isSelectedTypes() {
		return isSelectedTypes;
	}

	/**
	 * @param selectedTypes
	 *            the selectedTypes to set
	 */
	public void setSelectedTypes(String selectedTypes) {
		this.selectedTypes = selectedTypes;
	}

	/**
	 * @return the selectedTypes
	 */
	public String getSelectedTypes() {
		return selectedTypes;
	}

	/**
	 * Load flatten options from the given settings
	 * 
	 * @param acs
	 *            contains flatten options
	 */
	public void loadFrom(ActionSettings acs) {
		// A missing key falls back to the current field value. Booleans are read as "true" or
		// "false", matching Boolean.toString in toSettings.
		allowUnflatten = acs.getBoolean(ALLOW_UNFLATTEN_KEY, "true", "false", allowUnflatten); //$NON-NLS-1$ //$NON-NLS-2$
		pagesOption = acs.getString(PAGES_OPTION_KEY, pagesOption);
		pagesText = acs.getString(PAGES_TEXT_KEY, pagesText);
		isSelectedTypes = acs.getBoolean(IS_SELECTED_TYPES_KEY, "true", "false", isSelectedTypes); //$NON-NLS-1$ //$NON-NLS-2$
		// Unlike the other keys, a missing entry resets this to empty instead of keeping the
		// current value.
		selectedTypes = acs.getString(SELECTED_TYPES_KEY, ""); //$NON-NLS-1$
	}

	/**
	 * Save flatten options values into ActionSettings object
	 */
	public ActionSettings toSettings() {
		ActionSettings acs = new ActionSettings(ROOT_TAG);

		acs.put(ALLOW_UNFLATTEN_KEY, Boolean.toString(allowUnflatten));
		acs.put(PAGES_OPTION_KEY, pagesOption);
		acs.put(PAGES_TEXT_KEY, pagesText);
		acs.put(IS_SELECTED_TYPES_KEY, Boolean.toString(isSelectedTypes));
		acs.put(SELECTED_TYPES_KEY, selectedTypes);

		return acs;
	}

	/**
	 * @return the promptUser
	 */
	public boolean isShowDialog() {
		return promptUser;
	}

	/**
	 * @param promptUser
	 *            the promptUser to set
	 */
	public void setPromptUser(boolean promptUser) {
		this.promptUser = promptUser;
	}
	
	/**
	 * @return Returns a deep copy of this FlattenSettings.
	 */
	public FlattenSettings copy() {
		// Copies by round-tripping through ActionSettings. promptUser is not part of the settings and
		// is set by hand.
		FlattenSettings fs = new FlattenSettings();
		fs.loadFrom(this.toSettings());
		fs.promptUser = promptUser;
		return fs;
	}
}
