package com.solvalio.pdfStudio.analytics;

/**
 * Promo Page Names represents the different space where the paywall promotional message can be displayed
 * */
public enum PromoPage implements Labeled {
	/**
	 * The label is sent as the Page Name of Purchase Requested. That key is also used by Paywall
	 * Displayed.
	 */
	WELCOME_VIEW("Welcome View"), VIEWER_BANNER("Viewer Banner"), LOCKOUT_VIEW("Lockout View"),
	DIAMOND_PAYWALL("Diamond Paywall"), DEMO_COUNTDOWN("Demo Countdown"), DASHBOARD_PROMO_CARD("Dashboard Promo Card");

	private final String label;

	PromoPage(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
