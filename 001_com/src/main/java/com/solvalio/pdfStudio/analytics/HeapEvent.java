package com.solvalio.pdfStudio.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * HeapEvent represents a single event to be tracked in Heap Analytics.
 * Events are queued and sent in batches.
 */
public class HeapEvent {
	private final String eventName;
	private final String timestamp;  // ISO 8601 format
	private final Map<String, Object> properties;

	/**
	 * Creates a new HeapEvent with the given name and current timestamp.
	 *
	 * @param eventName The name of the event
	 */
	public HeapEvent(String eventName) {
		this.eventName = eventName;
		// The time is fixed when the event is created, not when it is enqueued or sent.
		this.timestamp = formatTimestamp();
		this.properties = new HashMap<>();
	}

	/**
	 * Formats the current time as ISO 8601 string.
	 *
	 * @return ISO 8601 formatted date-time string in UTC
	 */
	private String formatTimestamp() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. In UTC,
		// XXX prints "Z".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * Adds a property to this event.
	 *
	 * @param key The property key
	 * @param value The property value
	 * @return This event for method chaining
	 */
	public HeapEvent addProperty(String key, Object value) {
		// This replaces any value already stored under the same key.
		properties.put(key, value);
		return this;
	}

	public HeapEvent addLabeledProperty(String key, Labeled value) {
		// value must not be null, because getLabel is called on it.
		properties.put(key, value.getLabel());
		return this;
	}

	/**
	 * Gets the event name.
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * Gets the timestamp.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the properties map.
	 */
	public Map<String, Object> getProperties() {
		// Returns the live map. enqueueEvent adds super properties and Demo Day to it in place.
		return properties;
	}
}
