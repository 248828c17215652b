/*
 * Pairs a run's text with the FieldContext that formats it, and collects the references attached
 * to it. The constructor fixes the text, which is upper-cased when the run is all-caps. Attribute,
 * caption, bold and italic queries are all forwarded to the run, so they reflect its current
 * state. Annotations build up across addAnnotations calls in the order they were added.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docmodel.api.content.elements.FormattedTextElement;
import com.solvalio.k.attributes.Caption;
import com.solvalio.k.attributes.Reference;
import com.solvalio.word.WordException;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormattedText implements FormattedTextElement {
	private String text;
	private FieldContext run;
	/**
	 * Starts empty and only grows; addAnnotations has no way to remove an entry.
	 */
	private List<Reference> annotations = new ArrayList<Reference>();
	
	public FormattedText(String str, FieldContext run) {
		
		// The text check comes before run is touched, so null or empty text throws
		// IllegalArgumentException even when run is also null.
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException("str can not be null nor empty. " + "(str: " + str + ")");
		}
		
		// Upper-casing happens here, once, so getText returns the transformed string rather than
		// the original.
		if (run.isAllCaps()) {
			// make uppercase
			str = str.toUpperCase();
		}
		
		this.text = str;
		this.run = run;
	}
	
	@Override
	public String getText() {
		return text;
	}

	@Override
	public Map<? extends AttributedCharacterIterator.Attribute, Object> getAttributes() throws WordException {
		return run.getAttributes();
	}

	@Override
	public Caption getStyle() {
		return run.getCaption();
	}

	@Override
	public void addAnnotations(List<? extends Reference> anns) {
		// Entries are appended in the order given; a duplicate reference is stored again.
		annotations.addAll(anns);
	}

	@Override
	public List<Reference> getAnnotations() {
		// Returns the live list, so a caller's changes alter this element's annotations.
		return annotations;
	}

	@Override
	public boolean isBold() {
		return run.isBold();
	}

	@Override
	public boolean isItalic() {
		return run.isItalic();
	}
}
