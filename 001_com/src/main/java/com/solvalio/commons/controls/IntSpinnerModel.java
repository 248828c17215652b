package com.solvalio.commons.controls;

import javax.swing.SpinnerNumberModel;

/**
 * A spinner model of whole numbers: a value, its least and greatest value and the step.
 */
public class IntSpinnerModel extends SpinnerNumberModel {

	public IntSpinnerModel(int value, int minimum, int maximum, int stepSize) {
		super(value, minimum, maximum, stepSize);
	}
}
