package com.solvalio.pdfStudio.analytics;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.analytics.api.HeapApi;
import com.solvalio.pdfStudio.analytics.api.HeapEventBatch;
import com.solvalio.pdfStudio.analytics.api.HeapTrackedEvent;
import com.solvalio.pdfStudio.geo.IpLocator;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.logging.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * HeapAnalytics is a singleton class that handles all Heap Analytics tracking.
 * It provides an API for tracking events and managing user identification.
 */
public class HeapAnalytics {

	/**
	 * The service's address, only what the solvalio.analytics.url property names; without it there
	 * is none, nothing is sent and no host is reached.
	 */
	private static final String heapBaseUrl = System.getProperty("solvalio.analytics.url");

	private static final String devAppId = "YOUR_HEAP_DEV_APP_ID";
	private static final String prodAppId = "YOUR_HEAP_PROD_APP_ID";

	/**
	 * A null filter means sending is never allowed. It stays null until setCountryFilter is given
	 * a list.
	 */
	private Set<String> countryFilter = null;
	private static final int timeoutSeconds = 10;

	// ===== SINGLETON INSTANCE =====
	private static HeapAnalytics instance;

	// ===== TRACKING STATE =====
	private final List<HeapEvent> queue;
	private final Map<String, String> superProperties;

	// Dev mode uses a separate Heap app for testing; other runs use the production app.
	private final String appId;

	private final String sessionId;

	private final String deviceId;



	// ==== HTTP CLIENT ====
	private HeapApi api = null;
	private boolean enabled;
	/**
	 * This starts false, so flush sends nothing until a filter and a passing country code are both
	 * set.
	 */
	private boolean countryAllowed;
	private String countryCode;
	// Country filter inclusion/exclusion
	//    true = exclude listed countries (ban list)
	//    false = include only listed countries (allow list)
	private boolean countryFilterExclude;
	/**
	 * Volatile so a start set by identify is seen by every thread that enqueues events.
	 */
	private volatile Instant demoStart;

	/**
	 * Private constructor prevents direct instantiation.
	 */
	private HeapAnalytics() {
		// flush iterates over a snapshot while other threads keep adding events.
		this.queue = new CopyOnWriteArrayList<>();
		this.superProperties = new ConcurrentHashMap<>();
		this.sessionId = UUID.randomUUID().toString();
		// The format is "user@host". Either part falls back to "unknown", giving e.g.
		// "unknown@unknown".
		this.deviceId =  buildDeviceId();
		this.enabled = true;
		this.countryAllowed = false;

		// Select App ID using dev-mode detection (Logger.isDevMode())
		this.appId = selectAppId();

		AppLog.log("Heap Analytics initialized - App ID: " + appId + " - Session ID: " + sessionId);
	}

	/**
	 * Chooses the Heap App ID to use based on dev/prod mode.
	 */
	private static String selectAppId() {
		if (Logger.isDevMode()) {
			AppLog.log("Heap: dev mode detected, using dev App ID");
			return devAppId;
		}
		return prodAppId;
	}

	/**
	 * Returns the singleton instance of HeapAnalytics.
	 */
	public static synchronized HeapAnalytics getInstance() {
		// getInstance is synchronized, so only one instance is ever created.
		if (instance == null) {
			instance = new HeapAnalytics();
		}

		return instance;
	}

	/**
	 * Tracks an event with no extra properties.
	 */
	public void trackEvent(String eventName) {
		enqueueEvent(new HeapEvent(eventName));
	}

	/**
	 * Enqueues a HeapEvent for batched sending. The event is buffered until flush() is called.
	 *
	 * @param event The HeapEvent to enqueue.
	 */
	public void enqueueEvent(HeapEvent event) {
		// Only the local switch is checked here. A platform block stops sending in flush, not
		// queuing.
		if (!enabled) { return; }

		// An event's own properties win over super properties that use the same key.
		for (Map.Entry<String, String> sp : superProperties.entrySet()) {
			if (!event.getProperties().containsKey(sp.getKey())) {
				event.addProperty(sp.getKey(), sp.getValue());
			}
		}

		// Auto-attach Demo Day for demo plan events.
		Object planLabel = event.getProperties().get(AnalyticsProperty.PLAN.getLabel());
		if (demoStart != null && PlanType.DEMO.getLabel().equals(planLabel) && !event.getProperties().containsKey(AnalyticsProperty.DEMO_DAY.getLabel())) {
			LocalDate start = demoStart.atZone(ZoneId.systemDefault()).toLocalDate();
			LocalDate today = LocalDate.now(ZoneId.systemDefault());
			// The start day itself gives 0. A demo begun three local days ago gives 3.
			long demoDay = ChronoUnit.DAYS.between(start, today);
			event.addProperty(AnalyticsProperty.DEMO_DAY.getLabel(), demoDay);
		}

		queue.add(event);
		AppLog.log("Heap event tracked: " + event.getEventName() + " (queue size: " + queue.size() + ")");
	}

	/**
	 * Sets a super property that is added to every event. Null values are ignored.
	 */
	public void setProperty(AnalyticsProperty propertyName, String propertyValue) {
		if (propertyValue != null) superProperties.put(propertyName.getLabel(), propertyValue);
	}

	/**
	 * Sets an enum as a super property using its label for the human-readable property value.
	 */
	public void setEnumProperty(AnalyticsProperty propertyName, Labeled propertyValue) {
		if (propertyValue != null && propertyValue.getLabel() != null) {
			superProperties.put(propertyName.getLabel(), propertyValue.getLabel());
		}
	}

	/**
	 * Sets the demo start instant. Demo Day is computed lazily at event enqueue time
	 * so that it reflects the current date rather than the date identify() was called.
	 */
	public void setDemoStart(Instant start) {
		this.demoStart = start;
	}

	public void flush() {
		if (!isEnabled()) {
			AppLog.log("Heap: Analytics disabled, skipping flush");
			return;
		}

		if (queue.isEmpty()) {
			AppLog.log("Heap: No events to flush");
			return;
		}

		// The client is built only once the country check passes. Until then each flush repeats
		// the lookup and returns with the queue kept.
		if (api == null) {
			try {
				IpLocator loc = IpLocator.getInstance();
				loc.addListener(country -> {
					// A null lookup result keeps the current code but still re-evaluates whether
					// sending is allowed.
					String cc = country != null ? country : countryCode;
					getInstance().setCountryCode(cc);
				});
				loc.lookup();
			} catch (Exception e) {
				AppLog.log("IpInfo: Error setting up country check - " + e.getMessage());
			}
			if (!countryAllowed || heapBaseUrl == null) {
				AppLog.log("Heap: Analytics disabled, skipping flush");
				return;
			}
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.build();

			api = new Retrofit.Builder()
					.baseUrl(heapBaseUrl)
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.build()
					.create(HeapApi.class);
		}

		try {
			AppLog.log("Heap: Flushing " + queue.size() + " events...");

			// Convert queued events to HeapTrackedEvents
			List<HeapTrackedEvent> events = new ArrayList<>();
			List<HeapEvent> sent = new ArrayList<>(queue);
			for (HeapEvent event : sent) {
				events.add(new HeapTrackedEvent(deviceId, event));
			}

			HeapEventBatch batch = new HeapEventBatch(appId, events);

			// This is a synchronous call on the caller's thread. Connect, write and read each
			// allow up to 10 seconds.
			Response<Void> response = api.send(batch).execute();

			if (response.isSuccessful()) {
				AppLog.log("Heap: Successfully sent " + sent.size() + " events");
				// Sent events are removed only on a successful response. An HTTP error leaves the
				// events for the next flush.
				queue.removeAll(sent);
			} else {
				AppLog.log("Heap: Failed to send events - HTTP " + response.code());
			}

		} catch (IOException e) {
			AppLog.log("Heap: Error sending events - " + e.getMessage());
			// Keep queue for retry on next flush
		}
	}

	/**
	 * Builds the device identifier from the OS user name and the local host name.
	 */
	private String buildDeviceId() {
		String user = System.getProperty("user.name", "unknown");
		String host = localHostName();
		return user + "@" + host;

	}

	/**
	 * Resolves the local machine's host name, or returns "unknown" if it cannot be resolved.
	 */
	private String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "unknown";
		}
	}

	/**
	 * Sets whether analytics are enabled. When disabled, events are not queued or sent.
	 *
	 * @param enabled true to enable analytics, false to disable.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns true if analytics are enabled and not blocked by the platform.
	 */
	public boolean isEnabled() {
		return enabled && !Platform.isAnalyticsBlocked();
	}

	public void setCountryCode(String cc) {
		this.countryCode = cc;
		updateSendingAllowed();
	}

	/**
	 * Sets the country code filter. A null list disables sending. When {@code exclude}
	 * is true the listed countries are banned, and when false only listed countries are allowed.
	 *
	 * @param codes   country codes, or null to disable.
	 * @param exclude true to ban the listed countries, false to allow only them.
	 */
	public void setCountryFilter(List<String> codes, boolean exclude) {
		if (codes == null) {
			countryFilter = null;
		} else {
			// The list is copied, so duplicates collapse and later changes to codes are ignored.
			countryFilter = Collections.unmodifiableSet(new HashSet<>(codes));
		}
		countryFilterExclude = exclude;
		updateSendingAllowed();
	}

	/**
	 * Recalculates whether sending is allowed based on the current filter and country code.
	 */
	private void updateSendingAllowed() {
		if (countryFilter == null) {
			countryAllowed = false;
			return;
		}
		// Only the code is upper-cased, not the entries. Entries must be upper case to match, so
		// "us" finds "US" but never "us".
		String upper = countryCode != null ? countryCode.toUpperCase() : null;
		if (countryFilterExclude) {
			// A null country code is never allowed, in either mode.
			countryAllowed = upper != null
					&& !countryFilter.contains(upper);
		} else {
			countryAllowed = upper != null
					&& countryFilter.contains(upper);
		}
	}

	/**
	 * Returns the session ID for this app instance.
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Returns the user ID, or device ID if not identified.
	 */
	public String getUserId() {
		// The device ID is returned until identify stores a non-null user ID.
		if (superProperties.containsKey(AnalyticsProperty.USER_ID.getLabel())) {
			return superProperties.get(AnalyticsProperty.USER_ID.getLabel());
		}
		return deviceId;
	}

	/**
	 * Returns the current queue size.
	 */
	public int getQueueSize() {
		return queue.size();
	}
}
