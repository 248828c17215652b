/*
 * Removes one paint op from a vector by position on redo and reinserts the same op at that
 * position on undo.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.PaintOp;

import java.util.Vector;

public class RemoveElementCommand extends UndoCommand {
	protected PaintOp element;
	private Vector<PaintOp> list;
	private int index;

	public RemoveElementCommand(PaintOp element, Vector<PaintOp> list) {
		this.element = element;
		this.list = list;
		// The position is taken when the command is built, so it must be created before the
		// element moves. If the element is absent, indexOf gives -1.
		index = this.list.indexOf(this.element);
	}
	
	public RemoveElementCommand(PaintOp element, Vector<PaintOp> list, int index) {
		this.element = element;
		this.list = list;
		this.index = index;
	}

	@Override
	public void redo() throws PDFException {
		list.remove(index);
	}

	@Override
	public void undo() throws PDFException {
		list.insertElementAt(element, index);
	}
}
