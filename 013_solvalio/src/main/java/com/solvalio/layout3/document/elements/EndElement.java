/*
 * Rendering calls reset on the FieldContext; accept routes the element to visitEnd.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.word.WordException;

public class EndElement implements Element2 {

	@Override
	public void render(FieldContext renderer) throws WordException {
		renderer.reset();
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visitEnd(this);
	}

}
