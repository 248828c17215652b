/*
 * Holds a text string and its formatting context exactly as given. accept sends this element to
 * the visitor's TextElement overload, which can throw FieldException.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docmodel.api.content.elements.ElementVisitor;
import com.solvalio.docmodel.api.content.elements.TextElement;
import com.solvalio.k.b.e.field.FieldException;

public class TextRun implements TextElement {

	String text;
	FieldContext run;
	
	public TextRun(String text, FieldContext run) {
		// No check is made here, so null text or a null run is stored and returned unchanged.
		this.text = text;
		this.run = run;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	@Override
	public FieldContext getRun() {
		return run;
	}

	@Override
	public void accept(ElementVisitor ev) throws FieldException {
		ev.visit(this);
	}
}
