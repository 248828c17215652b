/*
 * Labels the screen where a paywall appeared, sent as the Page Name of Paywall Displayed events.
 */
package com.solvalio.pdfStudio.analytics;

/**
 * The pages of the desktop app
 */
public enum AppScreen implements Labeled {
	DASHBOARD("Dashboard"),
	VIEWER("Viewer"),
	ONBOARDING("Onboarding");

	private final String label;

	AppScreen(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
