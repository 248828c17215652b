package com.solvalio.layout3.render;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout3.document.elements.InstructionElement;
import com.solvalio.word.WordException;

import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A run of a paragraph as the open fields render into it: a field's text, its instruction and
 * the nested run it holds are attached to it, and the end of the field resets it. Its text
 * attributes and style give the look of the text made from it.
 */
public interface FieldContext {

	public void attachHandler(Caption handler);

	public void attachLayout(InstructionElement layout);

	public void linkTo(FieldContext other);

	public void reset();

	public Map<? extends AttributedCharacterIterator.Attribute, Object> getAttributes() throws WordException;

	public Caption getCaption();

	public boolean isAllCaps();

	public boolean isBold();

	public boolean isItalic();
}
