/*
 * Stateless separator element; accept passes this element to the visitor's SeparatorElement
 * overload.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.docmodel.api.content.elements.ElementVisitor;
import com.solvalio.docmodel.api.content.elements.SeparatorElement;
import com.solvalio.k.b.e.field.FieldException;

public class SeparatorRun implements SeparatorElement {

	@Override
	public void accept(ElementVisitor ev) throws FieldException {
		ev.visit(this);
	}
}
