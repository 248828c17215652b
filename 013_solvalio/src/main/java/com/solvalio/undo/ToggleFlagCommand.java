/*
 * Sets the fill flag of a PathOp: redo applies the given value and undo applies its negation, so
 * the prior state is taken to be the opposite.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.PathOp;

public class ToggleFlagCommand extends UndoCommand {
	private PathOp state;
	private boolean value;
	
	public ToggleFlagCommand(PathOp state, boolean value) {
		super();
		this.state = state;
		this.value = value;
	}

	@Override
	public void redo() throws PDFException {
		state.setFill(value);
	}

	@Override
	public void undo() throws PDFException {
		state.setFill(!value);
	}
}
