/*
 * Line break marker whose render does nothing; accept forwards it to visitLineBreak, which may
 * throw WordException.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.word.WordException;

public class LineBreakElement implements Element2 {

	public LineBreakElement() {
	}

	@Override
	public void render(FieldContext renderer) {
	}

	@Override
	public void accept(ElementVisitor visitor) throws WordException {
		visitor.visitLineBreak(this);

	}

}
