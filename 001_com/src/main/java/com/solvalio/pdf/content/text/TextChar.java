package com.solvalio.pdf.content.text;

import com.solvalio.pdf.content.operators.TextOperator;

/**
 * A character of a line of text, with the operator of the page's content that shows it.
 */
public class TextChar {

	private final TextOperator operator;

	public TextChar(TextOperator operator) {
		this.operator = operator;
	}

	public TextOperator getOperator() {
		return operator;
	}
}
