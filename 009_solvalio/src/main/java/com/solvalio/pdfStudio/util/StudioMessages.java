package com.solvalio.pdfStudio.util;

import com.solvalio.pdfStudio.util.LabelBundle.LabelLookup;

/**
 * Static access to the labels of {@link LabelBundle}.
 */
public class StudioMessages {

	public static final LabelLookup INSTANCE = LabelBundle.lookup;

	public static String get(String labelTag) {
		return LabelBundle.lookup.getString(labelTag);
	}
}
