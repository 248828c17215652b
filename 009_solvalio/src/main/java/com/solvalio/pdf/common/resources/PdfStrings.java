package com.solvalio.pdf.common.resources;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * Static access to the viewer's strings of {@link Localizer}.
 */
public class PdfStrings {

	public static String get(String key) {
		return Localizer.bundle.getString(key);
	}
}
