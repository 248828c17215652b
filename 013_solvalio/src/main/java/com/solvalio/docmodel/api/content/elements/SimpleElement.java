package com.solvalio.docmodel.api.content.elements;

import com.solvalio.k.b.e.field.FieldException;

/**
 * An element of a run that carries nothing but itself, such as the end of a field.
 */
public interface SimpleElement {

	public void accept(ElementVisitor ev) throws FieldException;
}
