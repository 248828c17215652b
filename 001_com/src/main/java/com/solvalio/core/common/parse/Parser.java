package com.solvalio.core.common.parse;

/**
 * Reading values from their text forms.
 */
public class Parser {

	/**
	 * A value whose text is not in the form it is read in.
	 */
	public static class ParseException extends Exception {

		public ParseException(String message) {
			super(message);
		}
	}
}
