/*
 * Tab marker with no data; render does nothing and accept forwards it to visitTab, which may throw
 * WordException.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.word.WordException;

public class TabElement implements Element2 {

	public TabElement() {
	}

	@Override
	public void render(FieldContext renderer) {

	}

	@Override
	public void accept(ElementVisitor visitor) throws WordException {
		visitor.visitTab(this);
	}

}
