package com.solvalio.pdfStudio.analytics.api;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a track request: the application id and the events, written as JSON.
 */
public class HeapEventBatch {

	@SerializedName("app_id")
	private final String appId;

	@SerializedName("events")
	private final List<HeapTrackedEvent> events;

	public HeapEventBatch(String appId, List<HeapTrackedEvent> events) {
		this.appId = appId;
		this.events = events;
	}

	public String getAppId() {
		return appId;
	}

	public List<HeapTrackedEvent> getEvents() {
		return events;
	}
}
