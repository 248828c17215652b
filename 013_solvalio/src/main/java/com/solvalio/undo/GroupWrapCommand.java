/*
 * Wraps a vector of paint ops in a FontOperator at the front and a RestoreStateOp at the end, and
 * removes that pair on undo. The static needsGroupWrap scans a content vector to decide whether
 * such a wrap is needed. It treats FontOperator as opening a nesting level and RestoreStateOp as
 * closing one.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ops.FontOperator;
import com.solvalio.pdf.content.ops.GraphicsStateOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.content.ops.RestoreStateOp;

import java.util.Vector;

public class GroupWrapCommand extends UndoCommand {
	private Vector<PaintOp> items;

	public GroupWrapCommand(Vector<PaintOp> items) {
		this.items = items;
	}

	@Override
	public void redo() throws PDFException {
		items.add(0, new FontOperator());
		items.add(new RestoreStateOp());
	}

	@Override
	public void undo() throws PDFException {
		// With debug logging on, undo first checks that the first and last ops are still the pair
		// redo added, and throws IllegalStateException otherwise.
		if (Logger.isDebugEnabled() &&
		    (!(items.get(0) instanceof FontOperator) || !(items.get(items.size() - 1) instanceof RestoreStateOp)))
			throw new IllegalStateException();

		items.remove(items.size() - 1);
		items.remove(0);
	}

	// True if a GraphicsStateOp occurs outside any FontOperator/RestoreStateOp pair,
	// or if those pairs are unbalanced.
	public static boolean needsGroupWrap(Vector<PaintOp> contents) throws PDFException {
		boolean grouped = false;
		int depth = 0;

		for (int i = 0; i < contents.size(); i++) {
			if (contents.get(i) instanceof FontOperator)
				depth++;
			else if (contents.get(i) instanceof RestoreStateOp)
				depth--;
			else if (contents.get(i) instanceof GraphicsStateOp && depth == 0) {
				grouped = true;
				break;
			}
		}

		// The scan stops at the first GraphicsStateOp found at depth 0. For example, FontOperator,
		// GraphicsStateOp, RestoreStateOp ends at depth 0 with none at top level, so the result is
		// false. A lone GraphicsStateOp or an unmatched FontOperator gives true.
		if (!grouped && depth == 0)
			return false;
		return true;
	}
}
