package com.solvalio.layout3.render;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout3.document.elements.InstructionElement;

/**
 * A run of a paragraph as the open fields render into it: a field's text, its instruction and
 * the nested run it holds are attached to it, and the end of the field resets it.
 */
public interface FieldContext {

	public void attachHandler(Caption handler);

	public void attachLayout(InstructionElement layout);

	public void linkTo(FieldContext other);

	public void reset();
}
