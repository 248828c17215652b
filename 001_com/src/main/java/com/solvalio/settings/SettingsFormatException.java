package com.solvalio.settings;

/**
 * A settings value that does not have the form its reader expects, such as text where a number is
 * stored.
 */
public class SettingsFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
