/*
 * Subtracts the wrapped dimension's value from the first operand; the second operand plays no part
 * in the result.
 */
package com.solvalio.k.b.d.d.indent;

import com.solvalio.layout3.units.Dimension2;

public class SubtractDimension implements IndentOperation {

	Dimension2 dimension;

	public SubtractDimension(Dimension2 dimension) {
		this.dimension = dimension;
	}

	@Override
	public float apply(float operand, float other) {
		return operand - dimension.getValue();
	}

}
