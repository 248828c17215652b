/*
 * Stand-in for the install4j update API, which no registry serves: the update schedules the code
 * offers, each with a stable id.
 */
package com.install4j.api.update;

public enum UpdateSchedule {
	NEVER("never"), WEEKLY("weekly"), MONTHLY("monthly");

	private final String id;

	UpdateSchedule(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public static UpdateSchedule getById(String id) {
		for (UpdateSchedule schedule : values()) {
			if (schedule.id.equals(id)) {
				return schedule;
			}
		}
		return null;
	}
}
