/*
 * Indent operation that subtracts a scaled share of the constraint c from the current indent i.
 */
package com.solvalio.docx.layout.indent;

import com.solvalio.layout.measure.Scalable;

/**
 * Reduces indentation by a scalable constraint.
 */
public class SubtractMeasured implements IndentOperation {

	Scalable measure;

	public SubtractMeasured(Scalable m) {
		measure = m;
	}

	@Override
	public float compute(float i, float c) {
		// The result is not clamped, so it can fall below zero.
		return i - measure.applyToFloat(c);
	}

}
