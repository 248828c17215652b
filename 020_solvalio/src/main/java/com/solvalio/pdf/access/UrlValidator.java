package com.solvalio.pdf.access;

import java.util.regex.Pattern;

/**
 * Helper class for finding URLs in text and validating that URL
 * prefixes are supported.
 */
public class UrlValidator {
	
	private static final String URL_PREFIX = "((((ftp://)|(https?://))([wW]{3}[.])?)|([wW]{3}[.]))"; //$NON-NLS-1$
	/** A regular expression that may be used to find URLs in text. */
	private static final String URL_FIND_REGEX = URL_PREFIX + "[\\w\\p{Punct}&&[^@]]+\\.[a-zA-Z]{2,3}[\\w\\p{Punct}&&[^@]]*($|(?=\\s))";  //$NON-NLS-1$
	/** A compiled pattern for finding URLs in text. */
	public static final Pattern URL_FIND_PATTERN = Pattern.compile(URL_FIND_REGEX);
	
	/**
	 * A regular expression that may be used to determine if a string contains a valid URL. This excludes email addresses.
	 */
	private static final String URL_MATCH_REGEX="^(ftp://|http://|https://|www\\.)+[(\\w\\p{Punct})&&[^@]]+\\.[A-Z]{2,3}[(\\w\\p{Punct})&&[^@]]*"; //$NON-NLS-1$
	/** A compiled pattern for determining if a string is a valid URL. */
	private static final Pattern URL_MATCH_PATTERN = Pattern.compile(URL_MATCH_REGEX, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Returns whether the specified string matches the pattern for a valid URL.
	 * This function excludes email addresses.
	 * @param urlStr the string to test.
	 * @return true only if the string matches the pattern used for URLs.
	 */
	public static boolean matchesUrl(String urlStr) {
		// matches() requires the whole string to fit the pattern, so surrounding text makes it
		// fail.
		return URL_MATCH_PATTERN.matcher(urlStr).matches();
	}
}
