/*
 * Stateless element whose accept passes this element to the visitor's SimpleElement overload.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.docmodel.api.content.elements.ElementVisitor;
import com.solvalio.docmodel.api.content.elements.SimpleElement;
import com.solvalio.k.b.e.field.FieldException;

public class SimpleRun implements SimpleElement {

	@Override
	public void accept(ElementVisitor ev) throws FieldException {
		ev.visit(this);
	}

}
