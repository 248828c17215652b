/*
 * Adds to the first operand the value the wrapped measure converts the second operand to.
 */
package com.solvalio.k.b.d.d.indent;

import com.solvalio.layout3.units.Measure;

public class AddMeasure implements IndentOperation {
	Measure measure;

	public AddMeasure(Measure measure) {
		this.measure = measure;
	}

	public float apply(float operand, float other) {
		return operand + measure.convert(other);
	}
}
