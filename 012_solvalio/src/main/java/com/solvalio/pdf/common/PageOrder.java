package com.solvalio.pdf.common;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The order in which several pages fill a sheet: by rows or by columns.
 */
public enum PageOrder {
	HORIZONTAL("Horizontal"), //$NON-NLS-1$
	VERTICAL("Vertical"); //$NON-NLS-1$

	private final String key;

	private PageOrder(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return Localizer.bundle.getString(key);
	}
}
