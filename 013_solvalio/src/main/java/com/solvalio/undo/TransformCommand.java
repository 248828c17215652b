/*
 * Applies an affine transform to a TransformableOp on redo and applies its inverse on undo. The
 * inverse is computed once, at construction.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.TransformableOp;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class TransformCommand extends UndoCommand {
	private AffineTransform mxf, inverse;
	private TransformableOp content;
	
	public TransformCommand(AffineTransform mxf, TransformableOp content) {
		this.mxf = mxf;
		try {
			// A singular matrix, such as a scale by zero, has no inverse. In that case the
			// identity is stored, and undo then leaves the op as transformed.
			inverse = mxf.createInverse();
		} catch (NoninvertibleTransformException e) {
			inverse = new AffineTransform();
		}
		this.content = content;
	}

	@Override
	public void redo() throws PDFException {
		content.transform(mxf);
	}

	@Override
	public void undo() throws PDFException {
		content.transform(inverse);
	}
}
