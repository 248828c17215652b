package com.solvalio.keygen;

/**
 * Helpers of the key request tool.
 */
public class LicenseUtil {

	/**
	 * Two upper case hex digits of a value from 0 to 255.
	 */
	public static String toHex(int value) {
		return String.format("%02X", value & 0xFF); //$NON-NLS-1$
	}

	/**
	 * The licence server information. No licence server is configured, so there is none to report.
	 */
	public static String getServerInfo() {
		return "No license server is configured." + System.lineSeparator(); //$NON-NLS-1$
	}
}
