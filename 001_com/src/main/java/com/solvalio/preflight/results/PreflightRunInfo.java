package com.solvalio.preflight.results;

import java.net.InetAddress;
import java.util.Date;

/**
 * Where and when a preflight run took place: the program that ran it, the date, the user, the
 * computer, the operating system and how long it took.
 */
public class PreflightRunInfo {

	private String version;
	private final Date date;
	private final long duration;

	/**
	 * @param version the program that ran the check
	 * @param duration the run time in milliseconds
	 */
	public PreflightRunInfo(String version, Date date, long duration) {
		this.version = version;
		this.date = date;
		this.duration = duration;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getDate() {
		return date;
	}

	public String getUserName() {
		return System.getProperty("user.name"); //$NON-NLS-1$
	}

	public String getComputerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}

	public String getOperatingSystem() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public long getDuration() {
		return duration;
	}
}
