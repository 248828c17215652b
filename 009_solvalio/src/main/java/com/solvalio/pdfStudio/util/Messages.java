/*
 * Every lookup here, static or through a field, uses the same LabelBundle.lookup, so Messages.get
 * and MessageLookup.get return the same label for a tag.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.pdfStudio.util.LabelBundle.LabelLookup;

/**
 * Static access to the labels of {@link LabelBundle}.
 */
public class Messages {

	public static final LabelLookup bundle = LabelBundle.lookup;

	public static String get(String labelTag) {
		return LabelBundle.lookup.getString(labelTag);
	}

	public static class MessageLookup {

		public static final LabelLookup instance = LabelBundle.lookup;

		public static String get(String labelTag) {
			return LabelBundle.lookup.getString(labelTag);
		}
	}
}
