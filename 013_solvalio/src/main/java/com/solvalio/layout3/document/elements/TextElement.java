/*
 * Text element that doubles as a Caption whose label is the text itself. Rendering registers it
 * with the FieldContext through attachHandler, and accept calls visitText.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout3.render.FieldContext;

public class TextElement implements Element2, Caption {

	private String text;
	private boolean internal;

	public TextElement(String text, boolean internal) {
		this.text = text;
		this.internal = internal;
	}

	public void render(FieldContext renderer) {
		renderer.attachHandler(this);
	}

	public String getLabel() {
		return text;
	}

	/**
	 * Caption visibility here reports the internal flag given at construction.
	 */
	@Override
	public boolean isVisible() {
		return internal;
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visitText(this);

	}

}
