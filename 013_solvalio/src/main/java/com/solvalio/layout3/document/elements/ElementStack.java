/*
 * Last-in-first-out holder of elements that rejects null pushes and ignores pops on an empty
 * stack.
 */
package com.solvalio.layout3.document.elements;

import java.util.Iterator;
import java.util.Stack;

public class ElementStack {

	Stack<Element2> elements = new Stack<Element2>();

	public void push(Element2 element) {
		if (element == null) {
			throw new NullPointerException("Field f can not be null");
		}
		elements.push(element);
	}

	public void pop() {
		if (!elements.isEmpty()) {
			elements.pop();
		}
	}

	/**
	 * Stack extends Vector, so iteration runs from the oldest pushed element to the newest.
	 */
	public Iterator<Element2> iterator() {
		return elements.iterator();
	}

}
