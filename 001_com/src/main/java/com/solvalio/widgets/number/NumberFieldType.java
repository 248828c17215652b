package com.solvalio.widgets.number;

/**
 * What a number field holds; the unit is shown after the number.
 */
public enum NumberFieldType {
	/** A resolution in dots per inch. */
	DPI("dpi"); //$NON-NLS-1$

	private final String unit;

	NumberFieldType(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}
}
