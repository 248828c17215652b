/*
 * Holds one instruction string. Rendering registers the element with the FieldContext through
 * attachLayout, and accept passes it to visitInstruction, which may throw WordException.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.word.WordException;

public class InstructionElement implements Element2 {

	private String instruction;

	public InstructionElement(String instruction) {
		this.instruction = instruction;
	}

	@Override
	public void render(FieldContext renderer) {
		renderer.attachLayout(this);
	}

	public String getInstruction() {
		return instruction;
	}

	@Override
	public void accept(ElementVisitor visitor) throws WordException {
		visitor.visitInstruction(this);

	}

}
