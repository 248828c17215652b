/*
 * Holds one event of a track request as four values taken from a HeapEvent when it is built; Gson
 * writes them under the JSON keys given by the annotations, and the getters only hand them back.
 */
package com.solvalio.pdfStudio.analytics.api;

import java.util.Map;

import com.google.gson.annotations.SerializedName;
import com.solvalio.pdfStudio.analytics.HeapEvent;

/**
 * One event of a track request: who did it (the device id), the event's name, time and properties.
 */
public class HeapTrackedEvent {

	/**
	 * The annotation fixes the JSON key, so renaming the field leaves the written output
	 * unchanged.
	 */
	@SerializedName("identity")
	private final String identity;

	@SerializedName("event")
	private final String event;

	@SerializedName("timestamp")
	private final String timestamp;

	@SerializedName("properties")
	private final Map<String, Object> properties;

	/**
	 * A null event throws a NullPointerException here; the properties field holds whatever map
	 * getProperties returned.
	 */
	public HeapTrackedEvent(String identity, HeapEvent event) {
		this.identity = identity;
		this.event = event.getEventName();
		this.timestamp = event.getTimestamp();
		this.properties = event.getProperties();
	}

	public String getIdentity() {
		return identity;
	}

	public String getEvent() {
		return event;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
