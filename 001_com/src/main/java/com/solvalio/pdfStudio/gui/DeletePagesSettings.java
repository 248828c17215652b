package com.solvalio.pdfStudio.gui;

import com.solvalio.settings.ActionSettings;

/**
 * The settings of a delete pages task: the page range and its type (a range, even or odd pages, or
 * blank pages) and the tolerance that decides when a page counts as blank.
 */
public class DeletePagesSettings {
	public static final String ROOT_TAG = "DeletePages"; //$NON-NLS-1$
	private static final String PAGE_RANGE_KEY = "PageRange"; //$NON-NLS-1$
	private static final String RANGE_TYPE_KEY = "RangeType"; //$NON-NLS-1$
	private static final String TOLERANCE_KEY = "Tolerance"; //$NON-NLS-1$

	private String pageRange = ""; //$NON-NLS-1$
	private String rangeType = "PageRange"; //$NON-NLS-1$
	private int tolerance = 5;
	/**
	 * Set when an action sequence runs the dialog: the dialog then only records the settings and
	 * the action deletes the pages. Not stored by toDictionary.
	 */
	private boolean interactive = false;
	/**
	 * Whether the dialog is shown; without it the pages are deleted with the stored settings. Not
	 * stored by toDictionary.
	 */
	private boolean promptUser = true;

	public String getPageRange() {
		return pageRange;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public String getRangeType() {
		return rangeType;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public int getTolerance() {
		return tolerance;
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	/**
	 * @return whether the dialog only records the settings, without deleting pages
	 */
	public boolean isSettingsOnly() {
		return interactive;
	}

	public void setPromptUser(boolean promptUser) {
		this.promptUser = promptUser;
	}

	public boolean isShowDialog() {
		return promptUser;
	}

	/**
	 * Load the options from the given settings; a missing key keeps the current value.
	 */
	public void loadFrom(ActionSettings acs) {
		pageRange = acs.getString(PAGE_RANGE_KEY, pageRange);
		rangeType = acs.getString(RANGE_TYPE_KEY, rangeType);
		tolerance = acs.getInt(TOLERANCE_KEY, tolerance);
	}

	public ActionSettings toDictionary() {
		ActionSettings acs = new ActionSettings(ROOT_TAG);
		acs.put(PAGE_RANGE_KEY, pageRange);
		acs.put(RANGE_TYPE_KEY, rangeType);
		acs.putInt(TOLERANCE_KEY, tolerance);
		return acs;
	}

	/**
	 * @return a copy with the same stored options and the same interactive and prompt flags
	 */
	public DeletePagesSettings copy() {
		DeletePagesSettings ds = new DeletePagesSettings();
		ds.loadFrom(toDictionary());
		ds.interactive = interactive;
		ds.promptUser = promptUser;
		return ds;
	}
}
