package com.solvalio.pdf.common;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The edge a booklet is bound on.
 */
public enum BindingOption {
	LEFT("Left"), //$NON-NLS-1$
	RIGHT("Right"); //$NON-NLS-1$

	private final String key;

	private BindingOption(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return Localizer.bundle.getString(key);
	}
}
