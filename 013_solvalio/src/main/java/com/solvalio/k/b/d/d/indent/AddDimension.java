/*
 * Adds the wrapped dimension's value to the first operand; the second operand is accepted but not
 * used.
 */
package com.solvalio.k.b.d.d.indent;

import com.solvalio.layout3.units.Dimension2;

public class AddDimension implements IndentOperation {

	Dimension2 dimension;

	public AddDimension(Dimension2 dimension) {
		this.dimension = dimension;
	}

	@Override
	public float apply(float operand, float other) {
		return dimension.getValue() + operand;
	}

}
