package com.solvalio.pdfStudio.analytics;

/**
 * This enum represents the different options that the user can choose to progress
 * through the Welcome window.
 */
public enum WelcomeAction implements Labeled {
	/**
	 * The label is sent as the Action of Welcome Window Action. Some labels match
	 * WatermarkAction's.
	 */
	ACCOUNT_LOGIN("Account Login"), ENTER_LICENSE("Enter License"), PURCHASE("Purchase"), START_DEMO("Start Demo");

	private String label;

	WelcomeAction(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
