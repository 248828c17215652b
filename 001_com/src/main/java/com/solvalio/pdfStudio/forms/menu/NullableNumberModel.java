/*
 * Spinner model for an Integer that may be null, shown blank, and is otherwise kept between a
 * fixed min and max.
 */
package com.solvalio.pdfStudio.forms.menu;

import javax.swing.AbstractSpinnerModel;

/**
 * A whole number spinner model that may also hold no value, shown blank, when the selected fields
 * disagree.
 */
public class NullableNumberModel extends AbstractSpinnerModel {
	private Integer value;
	private final int min, max;

	public NullableNumberModel(Integer value, int min, int max) {
		this.value = value;
		this.min = min;
		this.max = max;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object v) {
		// Non-null values are clamped, e.g. 12000 with max 9999 becomes 9999; listeners fire only
		// on a real change.
		Integer newValue = v == null ? null : Integer.valueOf(Math.max(min, Math.min(max, ((Number) v).intValue())));
		if (newValue == null ? value != null : !newValue.equals(value)) {
			value = newValue;
			fireStateChanged();
		}
	}

	@Override
	public Object getNextValue() {
		// From a blank value stepping starts at min, so next gives min + 1; null at a bound stops
		// the spinner there.
		int v = value == null ? min : value.intValue();
		return v < max ? Integer.valueOf(v + 1) : null;
	}

	@Override
	public Object getPreviousValue() {
		int v = value == null ? min : value.intValue();
		return v > min ? Integer.valueOf(v - 1) : null;
	}
}
