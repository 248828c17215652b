/*
 * Stand-in for the install4j update API, which no registry serves. There is no installed updater
 * here: the chosen schedule is kept for this run only and an update check is never due.
 */
package com.install4j.api.update;

public class UpdateScheduleRegistry {
	private static UpdateSchedule schedule;

	public static UpdateSchedule getUpdateSchedule() {
		return schedule;
	}

	public static void setUpdateSchedule(UpdateSchedule updateSchedule) {
		schedule = updateSchedule;
	}

	public static boolean checkAndReset() {
		return false;
	}
}
