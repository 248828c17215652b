package com.solvalio.pdf.links;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPatterns {
	// matches a protocol optionally followed by www., or www. alone
	private static final String urlPrefixRegex = "((((ftp://)|(https?://))([wW]{3}[.])?)|([wW]{3}[.]))"; //$NON-NLS-1$

	// finds a URL that starts with a protocol and/or www., has a 2-3 letter domain part and ends at whitespace or the end of the input
	private static final String urlRegex = "((((ftp://)|(https?://))([wW]{3}[.])?)|([wW]{3}[.]))[\\w\\p{Punct}&&[^@]]+\\.[a-zA-Z]{2,3}[\\w\\p{Punct}&&[^@]]*($|(?=\\s))"; //$NON-NLS-1$
	/**
	 * The lookahead stops a match before whitespace without consuming it, so repeated find() calls
	 * can locate several URLs.
	 */
	public static final Pattern urlPattern = Pattern.compile(urlRegex);
	
	// should match any pattern that starts with protocol or with www., ignoring case
	private static final String strictUrlRegex = "^(ftp://|http://|https://|www\\.)+[(\\w\\p{Punct})&&[^@]]+\\.[A-Z]{2,3}[(\\w\\p{Punct})&&[^@]]*";//$NON-NLS-1$
	/**
	 * CASE_INSENSITIVE lets [A-Z]{2,3} accept lowercase endings such as "com"; any @ after the
	 * prefix rejects the string.
	 */
	private static final Pattern strictUrlPattern = Pattern.compile(strictUrlRegex, Pattern.CASE_INSENSITIVE);
	
	
	/**
	 * Returns true if the whole string is a viable URL.
	 *  
	 * @param s the string to check
	 * @return true if the string matches the strict URL pattern
	 */
	public static boolean isUrl(String s){
		Matcher m = strictUrlPattern.matcher(s);
		return m.matches();
	}

}
