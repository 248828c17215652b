package com.solvalio.shared.swing;

import javax.swing.SpinnerNumberModel;

/**
 * A number spinner model that keeps the number type it was made with (whole numbers or decimals)
 * and keeps its value within its bounds: a value of another number type is converted, one out of
 * range is moved to the nearest bound.
 */
public class NumberSpinnerModel extends SpinnerNumberModel {
	private final boolean whole;

	public NumberSpinnerModel(int value, int minimum, int maximum, int stepSize) {
		super(value, minimum, maximum, stepSize);
		whole = true;
	}

	public NumberSpinnerModel(double value, double minimum, double maximum, double stepSize) {
		super(value, minimum, maximum, stepSize);
		whole = false;
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			double min = ((Number) getMinimum()).doubleValue();
			double max = ((Number) getMaximum()).doubleValue();
			d = Math.max(min, Math.min(max, d));
			value = whole ? (Object) Integer.valueOf((int) Math.round(d)) : (Object) Double.valueOf(d);
		}
		super.setValue(value);
	}
}
