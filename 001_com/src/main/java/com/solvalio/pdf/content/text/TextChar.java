package com.solvalio.pdf.content.text;

import com.solvalio.pdf.content.operators.TextOperator;

import java.awt.Shape;

/**
 * A character of a line of text, with the area it is drawn in (PDF user space) and the operator
 * of the page's content that shows it.
 */
public class TextChar {

	private final char ch;
	private final Shape shape;
	private final TextOperator operator;

	public TextChar(char ch, Shape shape, TextOperator operator) {
		this.ch = ch;
		this.shape = shape;
		this.operator = operator;
	}

	public char getChar() {
		return ch;
	}

	public Shape getShape() {
		return shape;
	}

	public TextOperator getOperator() {
		return operator;
	}
}
