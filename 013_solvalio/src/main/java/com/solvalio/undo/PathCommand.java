/*
 * Switches a PathOp's geometry between two GeneralPath objects: redo sets the new path and undo
 * sets the old one. Both references are stored as passed in.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.PathOp;

import java.awt.geom.GeneralPath;

public class PathCommand extends UndoCommand {
	private PathOp target;
	private GeneralPath oldPath, newPath;
	
	public PathCommand(PathOp targetPath, GeneralPath oldPath, GeneralPath newPath) {
		super();
		this.target = targetPath;
		this.oldPath = oldPath;
		this.newPath = newPath;
	}

	@Override
	public void redo() throws PDFException {
		target.setPath(newPath);
	}

	@Override
	public void undo() throws PDFException {
		target.setPath(oldPath);
	}
}
