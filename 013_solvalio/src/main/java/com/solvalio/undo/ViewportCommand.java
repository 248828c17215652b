/*
 * On undo, restores the ContentBlock bounds captured at construction, after first saving the
 * bounds current at that moment so that a later redo can reapply them.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.editor.layout.ContentBlock;
import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;

public class ViewportCommand extends UndoCommand {
	private ContentBlock viewer;
	private Rectangle2D originalBounds, savedBounds;
	
	public ViewportCommand(ContentBlock viewer) {
		super();
		this.viewer = viewer;
		originalBounds = viewer.getBounds();
	}

	@Override
	public void redo() throws PDFException {
		// Before any undo nothing has been saved, so redo does nothing and the caller's own change
		// stays in place.
		if (savedBounds != null) {
			viewer.setBounds(savedBounds);
		}
	}

	@Override
	public void undo() throws PDFException {
		savedBounds = viewer.getBounds();
		viewer.setBounds(originalBounds);
	}

}
