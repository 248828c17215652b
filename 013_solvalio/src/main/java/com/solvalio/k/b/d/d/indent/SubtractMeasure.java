/*
 * Subtracts from the first operand whatever the wrapped measure converts the second operand to,
 * the mirror of the additive measure step.
 */
package com.solvalio.k.b.d.d.indent;

import com.solvalio.layout3.units.Measure;

public class SubtractMeasure implements IndentOperation {
	Measure measure;

	public SubtractMeasure(Measure measure) {
		this.measure = measure;
	}

	@Override
	public float apply(float operand, float operand2) {
		return operand - measure.convert(operand2);
	}

}
