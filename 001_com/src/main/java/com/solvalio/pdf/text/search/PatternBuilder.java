package com.solvalio.pdf.text.search;

import java.util.regex.Pattern;

/**
 * Builds the pattern a search matches annotation and field text with.
 */
public class PatternBuilder {

	/**
	 * @param text
	 *            the text to find, taken literally
	 * @param matchCase
	 *            true to match upper and lower case exactly
	 * @param wholeWord
	 *            true to match the text only where it stands as a whole word
	 * @return a pattern that finds the text within a string
	 */
	public static Pattern build(String text, boolean matchCase, boolean wholeWord) {
		String regex = Pattern.quote(text);
		if (wholeWord)
			regex = "(?<!\\w)" + regex + "(?!\\w)";
		return Pattern.compile(regex, matchCase ? Pattern.UNICODE_CHARACTER_CLASS : Pattern.UNICODE_CHARACTER_CLASS | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}
}
