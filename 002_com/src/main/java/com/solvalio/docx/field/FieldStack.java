/*
 * Keeps a last-in-first-out stack of field elements. Push rejects null, and iteration runs from
 * the bottom of the stack upward.
 */
package com.solvalio.docx.field;

import java.util.Iterator;
import java.util.Stack;

public class FieldStack {
	Stack<FieldElement> stack = new Stack<FieldElement>();

	public void push(FieldElement f) {
		if (f == null) {
			throw new NullPointerException("Field f can not be null");
		}
		stack.push(f);
	}

	/**
	 * Throws EmptyStackException when nothing is on the stack.
	 */
	public void pop() {
		stack.pop();
	}

	public Iterator<FieldElement> iterator() {
		return stack.iterator();
	}
}
