package com.solvalio.pdfStudio.analytics;

import java.time.Instant;

/**
 * Static helper for tracking typed analytics events via {@link HeapAnalytics}.
 */
public class AnalyticsEvents {

	private static HeapAnalytics getTracker() {
		return HeapAnalytics.getInstance();
	}

	/**
	 * Identifies the user and sets the session-wide properties on the Heap tracker.
	 *
	 * @param appName        The application edition (Studio or Reader).
	 * @param appVersion     The application version string.
	 * @param uiStyle        The UI style (Ribbon or Toolbar).
	 * @param userId         The Usage Tracking ID.
	 * @param planType       The license plan (Demo or Active).
	 * @param demoStart      The demo start instant, or null if not a demo user.
	 */
	public static void identify(ProductEdition appName, String appVersion, UiStyle uiStyle, String userId, PlanType planType, Instant demoStart) {
		// Mac is checked before Windows. Any other OS is reported as LINUX.
		HeapAnalytics tracker = getTracker();
		com.solvalio.pdfStudio.analytics.Platform os ;
		if (com.solvalio.pdf.dialogs.Platform.isMac()) {
			os = com.solvalio.pdfStudio.analytics.Platform.MACOS;
		} else if (com.solvalio.pdf.dialogs.Platform.isWindows()) {
			os = com.solvalio.pdfStudio.analytics.Platform.WINDOWS;
		} else {
			os = com.solvalio.pdfStudio.analytics.Platform.LINUX;
		}
		// Null string or enum values are skipped, so a repeated identify keeps the earlier value
		// for that key.
		tracker.setEnumProperty(AnalyticsProperty.DESKTOP_PLATFORM, os);
		tracker.setEnumProperty(AnalyticsProperty.APP_NAME, appName);
		tracker.setProperty(AnalyticsProperty.APP_VERSION, appVersion);
		tracker.setEnumProperty(AnalyticsProperty.UI_STYLE, uiStyle);
		// The same userId is stored under both Usage Tracking ID and Desktop User ID.
		tracker.setProperty(AnalyticsProperty.USAGE_TRACKING_ID, userId);
		tracker.setProperty(AnalyticsProperty.SESSION_ID, tracker.getSessionId());
		tracker.setProperty(AnalyticsProperty.USER_ID, userId);
		tracker.setEnumProperty(AnalyticsProperty.PLAN, planType);
		// Passing null clears the demo start, so later events get no Demo Day.
		tracker.setDemoStart(demoStart);
	}

	/**
	 * These calls have no effect and nothing reaches the tracker.
	 */
	public static void logTiming(String name, long millis) { /* no-op */ }

	public static void logDuration(String name, long millis) { /* no-op */ }

	public static void trackLockoutViewed() {
		HeapEvent event = new HeapEvent("Trial Lockout View Displayed");
		getTracker().enqueueEvent(event);
	}

	public static void trackWelcomeAction(WelcomeAction action) {
		// action must not be null, because its label is read straight away.
		HeapEvent event = new HeapEvent("Welcome Window Action").addLabeledProperty("Action", action);
		getTracker().enqueueEvent(event);
	}

	public static void trackPurchaseRequested(PromoPage pageName, String link) {
		HeapEvent event = new HeapEvent("Purchase Requested")
				.addLabeledProperty("Page Name", pageName)
				.addProperty("Link", link);

		getTracker().enqueueEvent(event);
	}

	public static void trackWatermarkWarning(WatermarkAction action) {
		HeapEvent event = new HeapEvent("Demo Watermark Warning Displayed")
		   .addLabeledProperty("Action", action);
		getTracker().enqueueEvent(event);
	}

	public static void trackPaywallDisplayed(AppScreen pageName, String toolName) {
		HeapEvent event = new HeapEvent("Paywall Displayed")
				.addLabeledProperty("Page Name", pageName)
				.addProperty("Tool Name", toolName);
		getTracker().enqueueEvent(event);
	}
}
