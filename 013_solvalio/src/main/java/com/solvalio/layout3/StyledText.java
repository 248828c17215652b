package com.solvalio.layout3;

import com.solvalio.layout3.render.FieldContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with a style per run. runIndexes holds exactly one entry per character, and each entry is
 * an index into runStyles.
 */
public class StyledText {
	private String text = "";
	// store the run index for each character
	private List<Integer> runIndexes = new ArrayList<Integer>();
	// store the state for each run
	private List<FieldContext> runStyles = new ArrayList<FieldContext>();
	
	// whitespace patterns
	private static final Pattern leadingWhitespace = Pattern.compile("^[\\s]+");
	private static final Pattern trailingWhitespace = Pattern.compile("[\\s]+$");
	
	/**
	 * Empty strings are skipped, so every run covers at least one character. For example,
	 * appending "ab" then "c" gives runIndexes [0,0,1] and two styles.
	 */
	public void append(String text, FieldContext state) {
		if (text.length() > 0) {
			for (int i = 0; i < text.length(); ++i) {
				runIndexes.add(runStyles.size());
			}
			runStyles.add(state);
			this.text += text;
		}
	}

	/**
	 * For whitespace-only text the leading match ends at the length and the trailing match starts
	 * at 0, so an empty StyledText is returned.
	 */
	public StyledText trim() {
		// default is the whole thing
		int start = 0;
		int end = text.length();
		
		// trim leading and trailing spaces
		Matcher matcher = leadingWhitespace.matcher(text);
		if (matcher.find()) {
			start = matcher.end();
		}

		matcher = trailingWhitespace.matcher(text);
		if (matcher.find()) {
			end = matcher.start();
		}
		
		return subText(start, end);
	}

	public String getText() {
		return text;
	}

	public StyledText subText(int start) {
		return subText(start, text.length());
	}

	public StyledText subText(int start, int end) {
		// check for invalid start
		if (start < 0) start = 0;
		
		// check for invalid end
		if (end > text.length()) end = text.length();

		// return whole thing
		if (start == 0 && end == text.length()) {
			// The same instance is returned, not a copy, so appending to the result also changes
			// this one.
			return this;
		}

		// make sure there is something in this text
		if (end <= start) {
			return new StyledText();
		}
		
		// create a new doc
		StyledText text = new StyledText();

		// get the run for the first character
		int lastIndex = runIndexes.get(start);

		// loop through the characters, looking for runs lengths
		for (int i = start + 1; i < end; ++i) {
			// get the run for this character
			Integer index = runIndexes.get(i);
			
			// has it changed?
			if (index != lastIndex) {
				// yes, create a new run and move the start
				text.append(this.text.substring(start, i), runStyles.get(lastIndex));
				// Adjacent characters with the same run index are copied as one run. A run is
				// split only where the index changes.
				start = i;
				lastIndex = index;
			}
		}

		// add the last run after the loop ends.
		text.append(this.text.substring(start, end), runStyles.get(lastIndex));
		
		return text;
	}

	public FieldContext getStyleAt(int position) {
		if (position >= 0 && position < runIndexes.size()) {
			// Out-of-range positions, including any position in empty text, give null.
			return runStyles.get(runIndexes.get(position));
		}
		
		return null;
	}
}
