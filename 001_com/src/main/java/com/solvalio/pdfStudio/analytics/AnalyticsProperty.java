package com.solvalio.pdfStudio.analytics;

/**
 * AnalyticsProperty enumerates the Heap event property names used across all analytics events.
 * Each value's label is the human-readable name sent to Heap.
 */
public enum AnalyticsProperty {
	/**
	 * Labels are the keys used in the super-property map and in event properties. enqueueEvent
	 * looks up the PLAN and DEMO_DAY labels by name.
	 */
	DESKTOP_PLATFORM("Desktop Platform"),
	APP_VERSION("Desktop App Version"),
	APP_NAME("Desktop App Name"),
	UI_STYLE("UI Style"),
	USAGE_TRACKING_ID("Usage Tracking ID"),
	SESSION_ID("Desktop Session ID"),
	USER_ID("Desktop User ID"),
	PLAN("Plan"),
	DEMO_DAY("Demo Day");

	private final String label;

	AnalyticsProperty(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
