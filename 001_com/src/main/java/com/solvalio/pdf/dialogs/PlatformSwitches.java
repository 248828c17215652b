package com.solvalio.pdf.dialogs;

/**
 * The system and installation switches the settings and the preflight read under these short
 * names, over {@link Platform}: the screen scale, the mail client choices, the operating systems the
 * OCR engine runs on, permission to start executable files from links, and the setting that turns
 * network connections off.
 */
public class PlatformSwitches {

	private static final String OFFLINE_PROPERTY = "com.solvalio.offline"; //$NON-NLS-1$

	private PlatformSwitches() {
	}

	/** The user interface scale. */
	public static double getScaleFactor() {
		return Platform.getScaleFactor();
	}

	/** The built-in mailer is preferred where the system has no mail client to hand a message to. */
	public static boolean prefersBuiltInMail() {
		return Platform.prefersBuiltInMail();
	}

	/** A custom mail command can be chosen: only on the Unix systems other than macOS. */
	public static boolean isUnix() {
		return Platform.isUnix();
	}

	public static boolean isWindows() {
		return Platform.isWindows();
	}

	public static boolean isMac() {
		return Platform.isMac();
	}

	/** Executable files may be started from links and attachments (AllowEXE). */
	public static boolean isExecutablesAllowed() {
		return Platform.isExecutablesAllowed();
	}

	public static void setExecutablesAllowed(boolean allow) {
		Platform.setExecutablesAllowed(allow);
	}

	/** Turns network connections off or on (NoConnections); {@link Platform#isOffline()} reads it. */
	public static void setOffline(boolean offline) {
		System.setProperty(OFFLINE_PROPERTY, Boolean.toString(offline));
	}
}
