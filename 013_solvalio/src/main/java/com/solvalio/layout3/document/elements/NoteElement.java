/*
 * Note marker without data; render is empty and accept calls visitNote.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;

public class NoteElement implements Element2 {

	@Override
	public void render(FieldContext renderer) {

	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visitNote(this);
	}
}
