/*
 * Symbol marker with no data and an empty render; accept forwards it to visitSymbol, which may
 * throw WordException.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.word.WordException;

public class SymbolElement implements Element2 {

	@Override
	public void render(FieldContext renderer) {

	}

	@Override
	public void accept(ElementVisitor visitor) throws WordException {
		visitor.visitSymbol(this);
	}
}
