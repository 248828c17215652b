package com.solvalio.pdf.util;

/**
 * Default values for what a new object is given when the caller does not say.
 */
public class DefaultsProvider {

	private DefaultsProvider() {
	}

	/**
	 * @return the author new annotations are given: the name of the user running the program.
	 */
	public static String getDefaultAuthor() {
		return System.getProperty("user.name"); //$NON-NLS-1$
	}
}
