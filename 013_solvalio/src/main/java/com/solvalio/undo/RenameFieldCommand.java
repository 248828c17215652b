/*
 * Removes a field op from the top-level list as its parent does and, when updateName is set, keeps
 * naming in step with a FormHost.
 */
package com.solvalio.undo;

import com.solvalio.content.state.FormHost;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ops.FieldOp;
import com.solvalio.pdf.render.ops.PaintOp;

import java.util.Vector;

public class RenameFieldCommand extends RemoveElementCommand {
	private boolean updateName;
	private FormHost namer;

	public RenameFieldCommand(FieldOp field, Vector<PaintOp> topLevel, boolean updateName, FormHost namer) {
		super(field, topLevel);
		this.updateName = updateName;
		this.namer = namer;
	}

	@Override
	public void redo() throws PDFException {
		super.redo();
		// After the removal, the host takes the field's current name.
		if (updateName)
			namer.setName(((FieldOp)element).getName());
	}

	@Override
	public void undo() throws PDFException {
		super.undo();
		// On reinsertion the field gets a name newly resolved by the host from its descriptor's
		// base name, not the name it had before.
		if (updateName) {
			String name = namer.resolveResourceName(((FieldOp)element).getDescriptor().getBaseName());
			((FieldOp)element).setName(name);
		}
	}

}
