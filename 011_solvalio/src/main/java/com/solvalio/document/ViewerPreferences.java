package com.solvalio.document;

import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

/**
 * The viewer preferences of a document, read from its catalog's ViewerPreferences dictionary.
 */
class ViewerPreferences implements DocumentViewPrefs {
	private PdfDictionary prefs;

	/**
	 * @param catalog the document catalog.
	 * @param prefs its ViewerPreferences dictionary, or null when it has none.
	 */
	ViewerPreferences(PdfDictionary catalog, PdfDictionary prefs) {
		this.prefs = prefs;
	}

	private String getName(String key, String defaultValue) {
		if (prefs != null) {
			try {
				PdfObject value = prefs.get(key);
				if (value instanceof PdfName)
					return ((PdfName) value).getName();
			} catch (PDFException e) {
				// an unreadable entry counts as absent
			}
		}
		return defaultValue;
	}

	@Override
	public String getNonFullScreenPageMode() {
		return getName("NonFullScreenPageMode", "UseNone"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getDirection() {
		return getName("Direction", "L2R"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
