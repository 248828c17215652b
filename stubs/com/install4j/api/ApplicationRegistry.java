/*
 * Stand-in for the install4j API, which no registry serves. No installations are registered on this
 * system, so every lookup finds none.
 */
package com.install4j.api;

public class ApplicationRegistry {

	public static Object[] getApplicationInfoById(String applicationId) {
		return new Object[0];
	}
}
