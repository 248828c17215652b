package com.solvalio.pdfStudio.gui;

import com.solvalio.preflight.profile.PreflightProfile;

/**
 * The profile a preflight step runs, with its choices. appendAtEnd and promptUser start true; addAnnotations and appendReport start false.
 */
public class DisplayState {

	private PreflightProfile profile;
	private boolean addAnnotations;
	private boolean appendReport;

	private boolean appendAtEnd = true;
	private boolean promptUser = true;

	public PreflightProfile getProfile() {
		return profile;
	}

	public void setProfile(PreflightProfile profile) {
		this.profile = profile;
	}

	public boolean isAddAnnotations() {
		return addAnnotations;
	}

	public void setAddAnnotations(boolean addAnnotations) {
		this.addAnnotations = addAnnotations;
	}

	public boolean isAppendReport() {
		return appendReport;
	}

	public void setAppendReport(boolean appendReport) {
		this.appendReport = appendReport;
	}

	public boolean isAppendAtEnd() {
		return appendAtEnd;
	}

	public void setAppendAtEnd(boolean appendAtEnd) {
		this.appendAtEnd = appendAtEnd;
	}

	public boolean isPromptUser() {
		return promptUser;
	}

	public void setPromptUser(boolean promptUser) {
		this.promptUser = promptUser;
	}

	/**
	 * A shallow copy: the profile reference is shared and the flags are copied.
	 */
	public DisplayState copy() {
		DisplayState d2 = new DisplayState();
		d2.profile = this.profile;
		d2.addAnnotations = this.addAnnotations;
		d2.appendAtEnd = this.appendAtEnd;
		d2.appendReport = this.appendReport;
		d2.promptUser = this.promptUser;
		return d2;
	}
}
