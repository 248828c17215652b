/*
 * Sets the stroke flag of a PathOp: redo applies the given value and undo applies its negation, so
 * the prior state is taken to be the opposite.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.PathOp;

public class FlagCommand extends UndoCommand {
	private PathOp target;
	private boolean value;
	
	public FlagCommand(PathOp target, boolean value) {
		super();
		this.target = target;
		this.value = value;
	}

	@Override
	public void redo() throws PDFException {
		target.setStroke(value);
	}

	@Override
	public void undo() throws PDFException {
		target.setStroke(!value);
	}
}
