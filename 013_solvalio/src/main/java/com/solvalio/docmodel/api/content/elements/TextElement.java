package com.solvalio.docmodel.api.content.elements;

import com.solvalio.k.b.e.field.FieldException;
import com.solvalio.layout3.render.FieldContext;

/**
 * A piece of a run's text, with the run that gives its look.
 */
public interface TextElement {

	public String getText();

	public FieldContext getRun();

	public void accept(ElementVisitor ev) throws FieldException;
}
