package com.solvalio.graphics.postscript;

/**
 * An operand in a PostScript calculator program: a number, a boolean, or a procedure block.
 * Running it pushes it on the operand stack.
 */
public class PostScriptValue {

	private Object value;

	public PostScriptValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
