/*
 * Pairs a shading element with the state records given to its constructor and returns that same
 * list from getStates, so callers share it with whoever built the element.
 */
package com.solvalio.b.f.elements;

import com.solvalio.pdf.content.operators.ContentOperator;
import com.solvalio.pdf.content.operators.ShadingOp;
import com.solvalio.pdf.content.operators.StateRecord;
import com.solvalio.graphics.content.GraphicsState;

import java.util.List;
import java.util.Vector;

public class FormElement extends ShadingElement implements StateListHolder {

	private List<StateRecord> states;

	public FormElement(ShadingOp shading, GraphicsState graphics, EditContext editContext, List<ContentOperator> parent, Vector<Element> elements, ElementHandler handler, List<StateRecord> states) {
		super(shading, graphics, editContext, parent, elements, handler);
		this.states = states;
	}

	@Override
	public List<StateRecord> getStates() {
		return states;
	}
}
