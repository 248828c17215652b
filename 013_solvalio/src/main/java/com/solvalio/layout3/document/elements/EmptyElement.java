/*
 * Placeholder element: render does nothing and accept routes it to visitEmpty.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;

public class EmptyElement implements Element2 {

	public EmptyElement() {
	}

	public void render(FieldContext renderer) {
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visitEmpty(this);
	}

}
