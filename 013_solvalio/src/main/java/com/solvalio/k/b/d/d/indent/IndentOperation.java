/*
 * One indent step that combines two float operands into a new value.
 */
package com.solvalio.k.b.d.d.indent;

public interface IndentOperation {

	float apply(float operand, float operand2);

}
