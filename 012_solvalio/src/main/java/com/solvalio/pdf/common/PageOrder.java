package com.solvalio.pdf.common;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The order in which several pages fill a sheet: by rows or by columns.
 */
public enum PageOrder {
	HORIZONTAL("Horizontally"), //$NON-NLS-1$
	VERTICAL("Vertically"); //$NON-NLS-1$

	/**
	 * The texts of the two orders are the notes viewer's.
	 */
	private static final Localizer labels = new Localizer("labels/NotesStrings"); //$NON-NLS-1$

	private final String key;

	private PageOrder(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return labels.getString(key);
	}
}
