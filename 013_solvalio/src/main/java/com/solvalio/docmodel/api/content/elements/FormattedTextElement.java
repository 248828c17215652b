package com.solvalio.docmodel.api.content.elements;

import com.solvalio.k.attributes.Caption;
import com.solvalio.k.attributes.Reference;
import com.solvalio.word.WordException;

import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;

/**
 * Text of one look: its text attributes, style, weight and slant, and the annotations (such as
 * bookmarks and links) laid over it.
 */
public interface FormattedTextElement {

	public String getText();

	public Map<? extends AttributedCharacterIterator.Attribute, Object> getAttributes() throws WordException;

	public Caption getStyle();

	public void addAnnotations(List<? extends Reference> anns);

	public List<Reference> getAnnotations();

	public boolean isBold();

	public boolean isItalic();
}
