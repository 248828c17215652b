package com.solvalio.docmodel.api.content.elements;

import com.solvalio.k.b.e.field.FieldException;

/**
 * The element of a run that separates a field's code from its result.
 */
public interface SeparatorElement {

	public void accept(ElementVisitor ev) throws FieldException;
}
