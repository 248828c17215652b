/*
 * Indent operation that adds a scaled share of the constraint c to the current indent i.
 */
package com.solvalio.docx.layout.indent;

import com.solvalio.layout.measure.Scalable;

/**
 * Increases indentation by a scaled constraint
 */
public class AddMeasured implements IndentOperation {

	Scalable measure;

	public AddMeasured(Scalable m) {
		measure = m;
	}

	@Override
	public float compute(float i, float c) {
		// The Scalable alone decides how c is scaled; i is added unchanged.
		return i + measure.applyToFloat(c);
	}

}
