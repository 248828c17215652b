/*
 * Extends a path element built from a shape operator with the state records given to its
 * constructor, and returns that same list from getStates, so callers share it with whoever built
 * the element.
 */
package com.solvalio.b.f.elements;

import com.solvalio.pdf.content.operators.ContentOperator;
import com.solvalio.pdf.content.operators.ShapeOp;
import com.solvalio.pdf.content.operators.StateRecord;
import com.solvalio.graphics.content.GraphicsState;

import java.util.List;
import java.util.Vector;

public class ShapeElement extends PathElement implements StateListHolder {

	private List<StateRecord> states;

	public ShapeElement(ShapeOp shape, GraphicsState gstate, EditContext editContext, List<ContentOperator> source, Vector<Element> elements, ElementHandler handler, List<StateRecord> states) {
		super(shape, gstate, editContext, source, elements, handler);
		this.states = states;
	}

	@Override
	public List<StateRecord> getStates() {
		return states;
	}
}
