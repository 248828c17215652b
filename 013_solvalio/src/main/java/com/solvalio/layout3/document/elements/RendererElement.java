/*
 * Wraps a FieldContext. Rendering links the context passed in to the wrapped one via linkTo, and
 * accept routes the element to visitRendererElement.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;

public class RendererElement implements Element2 {

	FieldContext renderer;

	public RendererElement(FieldContext renderer) {
		this.renderer = renderer;
	}

	public void render(FieldContext p) {
		p.linkTo(renderer);
	}

	public FieldContext getRenderer() {
		return renderer;
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visitRendererElement(this);
	}

}
