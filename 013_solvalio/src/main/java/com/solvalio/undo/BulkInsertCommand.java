/*
 * Appends a list of paint ops to the end of a target vector as one undoable step by handing the
 * work to an InsertRangeCommand.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.PaintOp;

import java.util.List;
import java.util.Vector;

public class BulkInsertCommand extends UndoCommand {
	private List<PaintOp> nodes;
	private Vector<PaintOp> target;
	private InsertRangeCommand insertCommand;

	public BulkInsertCommand(List<PaintOp> nodes, Vector<PaintOp> target) {
		this.nodes = nodes;
		this.target = target;
	}

	@Override
	public void redo() throws PDFException {
		// The index is fixed at the target's size on the first redo and reused by later redos.
		// Undo relies on redo having run once, since that is where the inner command is built.
		if (insertCommand == null)
			insertCommand = new InsertRangeCommand(nodes, target, target.size());
		insertCommand.redo();
	}

	@Override
	public void undo() throws PDFException {
		insertCommand.undo();
	}
}
