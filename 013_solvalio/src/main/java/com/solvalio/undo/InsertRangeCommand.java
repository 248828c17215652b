/*
 * Inserts one or more paint ops into a target vector at a fixed index and removes the same count
 * at that index on undo.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.PaintOp;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InsertRangeCommand extends UndoCommand {
	private List<PaintOp> nodes;
	private Vector<PaintOp> target;
	private int index;
	
	public InsertRangeCommand(List<PaintOp> nodes, Vector<PaintOp> target, int index) {
		this.nodes = nodes;
		this.target = target;
		this.index = index;
	}
	
	/**
	 * The single-op form wraps the node in a one-element list so that redo and undo share one
	 * path.
	 */
	public InsertRangeCommand(PaintOp node, Vector<PaintOp> target, int index) {
		nodes = new ArrayList<PaintOp>(1);
		nodes.add(node);
		this.target = target;
		this.index = index;
	}

	@Override
	public void redo() throws PDFException {
		target.addAll(index, nodes);
	}

	@Override
	public void undo() throws PDFException {
		synchronized (target) {
			// Each removal at index shifts the next inserted op down into that slot, so the whole
			// block comes out. For example, index 2 with 3 nodes removes position 2 three times.
			// The lock on target keeps these removals together against other code that
			// synchronizes on the same vector.
			int i = index + nodes.size();			
			while (i-- > index) {
				target.remove(index);
			}
		}
	}
}
