/*
 * Stand-in for the Microsoft Information Protection SDK, which no registry serves: the holder of
 * the application's id, name and version.
 */
package com.microsoft.informationprotection;

public class ApplicationInfo {
	private String applicationId;
	private String applicationName;
	private String applicationVersion;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
}
