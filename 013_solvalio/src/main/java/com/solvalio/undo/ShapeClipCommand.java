/*
 * Switches a ClipOp between two clip shapes: redo installs the new shape and undo puts back the
 * old one. The caller supplies both shapes.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.ClipOp;

import java.awt.Shape;

public class ShapeClipCommand extends UndoCommand {
	private ClipOp target;
	private Shape oldClip, newClip;

	public ShapeClipCommand(ClipOp clip, Shape oldClip, Shape newClip) {
		super();
		target = clip;
		this.oldClip = oldClip;
		this.newClip = newClip;
	}

	@Override
	public void redo() throws PDFException {
		target.setClip(newClip);
	}

	@Override
	public void undo() throws PDFException {
		target.setClip(oldClip);
	}
}
